package ai.belmetor.library.featuresflags

import ai.belmetor.library.featuresflags.constants.FFMode
import ai.belmetor.library.featuresflags.mappers.featuresFlagsAsJson
import ai.belmetor.library.model.State
import org.json.JSONArray

/**
 * Builds the request-body map from state items, reshaping the "ff" item according to the feature
 * flag mode. A null list always yields an empty map.
 */
internal class EnhancementRequestBodyParams {

    /**
     * Using [featureFlagConfigMode] this method adjusts the features flags and experiments
     * in the [State] list and maps the state items by their keys.
     *
     * @param stateItems the state items to adjust
     * @param featureFlagConfigMode the enabled [FFMode]
     *
     */
    fun getModifiedStateItemsList(
        stateItems: List<State.StateItem<*>>?,
        @FFMode featureFlagConfigMode: Int
    ): Map<String, Any?> {
        // Works on a copy so removing or adding items leaves the caller's list intact. The items
        // themselves are shared, not copied.
        val modifiedStateItemsList = stateItems?.toMutableList()
        when (featureFlagConfigMode) {
            // The request body should only contain the [experiments],
            // so the [ff] is removed from the [State] list and added to the [experiments]
            2 -> {
                val ffStateItem = modifiedStateItemsList?.find {
                    it.key == "ff"
                }
                if (modifiedStateItemsList != null && ffStateItem != null) {
                    // First of all, we need to remove the [ff] from the state
                    modifiedStateItemsList.remove(ffStateItem)
                    // At this point, we need to modify the [experiments], by add the [ff] to it
                    val experiments = modifiedStateItemsList.find {
                        it.key == "experiments"
                    }
                    if (experiments != null) {
                        // The "ff" value must be a JSONArray of JSONObjects, or the cast or
                        // getJSONObject throws.
                        val featuresFlags = ffStateItem.value as JSONArray
                        for (i in 0 until featuresFlags.length()) {
                            val jsonObject = featuresFlags.getJSONObject(i)
                            // Appends into the existing experiments JSONArray in place, so the
                            // caller's experiments item sees the entries too. Example:
                            // [{"key":"a","value":"b"},{"key":"c"}] adds "a -> b" and "c".
                            val featuresFlagAsString = HelperMethods.formatFeaturesFlagList(jsonObject)
                            (experiments.value as JSONArray).put(featuresFlagAsString)
                        }
                    } else {
                        // In case that the experiments item is NULL, then we will add it to
                        // state list in default [State.StateItem] object
                        // with key "experiments" and value will be an array of all the
                        // features flags that we get from the previous [StateItem].
                        val featuresFlags = ffStateItem.value as JSONArray
                        val experimentsArray = JSONArray()
                        for (i in 0 until featuresFlags.length()) {
                            val jsonObject = featuresFlags.getJSONObject(i)
                            experimentsArray.put(HelperMethods.formatFeaturesFlagList(jsonObject))
                        }
                        val experimentStateItem =
                            State.StateItem(
                                "experiments",
                                experimentsArray
                            )
                        modifiedStateItemsList.add(experimentStateItem)
                    }
                }

                // Items with a null key are dropped because map keys must be non-null. For
                // duplicate keys the later item wins.
                return modifiedStateItemsList?.filter {
                    it.key != null
                }?.associate { it.key!! to it.value } ?: emptyMap()
            }

            // The [ff] is removed from the [State] list
            0 -> {
                return modifiedStateItemsList?.filterNot {
                    it.key == "ff"
                }?.filter {
                    it.key != null
                }?.associate { it.key!! to it.value }.orEmpty()
            }

            // The [ff] is sent as a JSON object instead of a list of strings
            1 -> {
                val ffStateItem = modifiedStateItemsList?.find {
                    it.key == "ff"
                }
                // Without an "ff" item the list passes through unchanged.
                ffStateItem?.let {
                    // First of all, we need to remove the [ffStateItem] from the state
                    modifiedStateItemsList?.remove(ffStateItem)
                    // At this point, we need to modify the [ff], by converting it to json object

                    val featuresFlagListAsJsonArray =
                        featuresFlagsAsJson(ffStateItem.value as JSONArray)

                    // The reshaped "ff" item goes to the end of the list, replacing the removed
                    // one.
                    modifiedStateItemsList?.add(
                        State.StateItem(
                            "ff",
                            featuresFlagListAsJsonArray
                        )
                    )
                }

                return modifiedStateItemsList?.filter {
                    it.key != null
                }?.associate { it.key!! to it.value } ?: emptyMap()
            }

            else -> {
                // Unknown modes keep "ff" as it is.
                return modifiedStateItemsList?.filter {
                    it.key != null
                }?.associate { it.key!! to it.value } ?: emptyMap()
            }
        }
    }
}
