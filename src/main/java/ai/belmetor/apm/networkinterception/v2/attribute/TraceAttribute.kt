/*
 * Holds one trace attribute: a fixed trace name with a nullable key and value that the setters
 * replace in place, as trimming does.
 */
package ai.belmetor.apm.networkinterception.v2.attribute

internal class TraceAttribute(
    private val name: String,
    private var key: String?,
    private var value: String?,
) {
    fun getKey(): String? = key

    fun setKey(key: String?) {
        this.key = key
    }

    fun getName(): String = name

    fun setValue(value: String?) {
        this.value = value
    }

    fun getValue(): String? = value
}
