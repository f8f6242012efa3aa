package app.events2

class TtsShutdownAction(
    private val owner: TtsController
) : () -> Unit {

    override fun invoke() {
        // Stops speech before shutdown; nothing happens when no engine exists.
        owner.tts?.let { tts ->
            tts.stop()
            tts.shutdown()
        }
    }

}
