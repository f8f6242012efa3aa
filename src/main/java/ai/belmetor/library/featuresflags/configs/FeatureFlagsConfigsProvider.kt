/*
 * Mutable feature-flag settings shared by the configs handler and the flags manager.
 */
package ai.belmetor.library.featuresflags.configs

internal interface FeatureFlagsConfigsProvider {

    var mode: Int

    var storeLimit: Int

    var charLimit: Int
}
