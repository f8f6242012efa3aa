package app.events2

object FirstBootReader {
    /** The time the running system first started, from ro.runtime.firstboot; null when unset. */
    @JvmStatic
    fun read(): String? = PropertyReader.getString("ro.runtime.firstboot", null)
}
