/*
 * Backs the three feature-flag settings with corePref delegates keyed "mode", "limit" and
 * "char_limit", with defaults 2, 200 and 70.
 */
package ai.belmetor.library.featuresflags.configs

import ai.belmetor.library.internal.sharedpreferences.corePref

internal class CorePrefFeatureFlagsConfigsProvider : FeatureFlagsConfigsProvider {

    override var mode: Int by corePref(key = "mode", defaultValue = 2)

    override var storeLimit: Int by corePref(key = "limit", defaultValue = 200)

    override var charLimit: Int by corePref(key = "char_limit", defaultValue = 70)
}
