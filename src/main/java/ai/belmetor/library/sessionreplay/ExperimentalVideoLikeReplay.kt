/*
 * Function marker, kept in compiled classes but invisible to reflection.
 */
package ai.belmetor.library.sessionreplay

@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.FUNCTION,
)
internal annotation class ExperimentalVideoLikeReplay
