// Stand-in for the payments library's JSON model parser type (not served as a jar).
package parsing

import org.json.JSONObject

interface JsonParser<out T> {
    fun parse(json: JSONObject): T?
}
