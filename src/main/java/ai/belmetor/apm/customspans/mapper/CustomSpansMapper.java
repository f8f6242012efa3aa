/*
 * Turns a list of cached custom spans into a JSON array with one object per span. Each object
 * holds the name under "n", the start time under "st" and the duration under "dmus", taken from
 * the model's micro-based getters. The result is null when there is nothing to map or when mapping
 * fails.
 */
package ai.belmetor.apm.customspans.mapper;

import ai.belmetor.apm.customspans.model.CustomSpanCacheModel;
import ai.belmetor.apm.logger.APMLogger;

import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomSpansMapper {
    @Nullable
    public final JSONArray toJsonArray(@Nullable List spans) {
        // A null or empty list yields null rather than an empty array.
        if (spans == null || spans.isEmpty()) {
            return null;
        }

        try {
            final JSONArray jsonSpansArray = new JSONArray();

            for (Object object : spans) {
                // Every element must be a CustomSpanCacheModel; any other type throws here, and
                // the catch below turns that into a logged warning and a null result for the whole
                // list.
                CustomSpanCacheModel customSpanObject = (CustomSpanCacheModel) object;

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(
                        "n",
                        customSpanObject.getName()
                );
                jsonObject.put(
                        "st",
                        customSpanObject.getStartTimeMicro()
                );
                jsonObject.put(
                        "dmus",
                        customSpanObject.getDurationMicro()
                );
                jsonSpansArray.put(jsonObject);
            }

            return jsonSpansArray;
        } catch (Exception ex) {
            APMLogger.w("Error mapping custom spans");
            return null;
        }
    }
}
