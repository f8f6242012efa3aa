package app.events2

/**
 * The SDK server's endpoints; a path is the lowercase name.
 */
enum class Endpoints {
    CONFIG,
    PIXEL,
    EVENTS;

    companion object {
        @JvmStatic
        fun nameOf(index: Int): String = entries[index].name
    }
}
