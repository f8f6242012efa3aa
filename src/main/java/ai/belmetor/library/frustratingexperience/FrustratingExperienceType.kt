/*
 * Source-retained type annotation whose companion holds the one defined type string, for force
 * restarts.
 */
package ai.belmetor.library.frustratingexperience

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
internal annotation class FrustratingExperienceType {
    companion object {
        const val FORCE_RESTART = "Force restarts"
    }
}
