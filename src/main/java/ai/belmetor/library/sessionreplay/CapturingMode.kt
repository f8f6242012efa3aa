/*
 * Source-only annotation limiting integer parameters or types to three capture mode constants.
 */
package ai.belmetor.library.sessionreplay

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class CapturingMode {
   companion object {
      const val NAVIGATION = 0
      const val INTERACTIONS = 1
      const val FREQUENCY = 2
   }
}
