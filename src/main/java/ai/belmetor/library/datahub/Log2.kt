package ai.belmetor.library.datahub

import org.json.JSONObject

/**
 * A log the data hub stores: its JSON form, written one per line.
 */
internal interface Log2 {
    val dataHubRep: JSONObject?
}

internal typealias Log = Log2
