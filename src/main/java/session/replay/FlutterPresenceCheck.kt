package session.replay

/**
 * True when the host app has Flutter's view class.
 */
internal object FlutterPresenceCheck : () -> Boolean {
    override fun invoke(): Boolean =
        try {
            Class.forName("io.flutter.embedding.android.FlutterView")
            true
        } catch (e: Throwable) {
            false
        }
}
