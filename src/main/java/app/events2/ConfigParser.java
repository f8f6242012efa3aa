/*
 * Walks a JSON array of entry descriptors and, for each usable one, reads a current value by name
 * and passes it to ConfigEntries.putValue with the target object. An entry needs a non-empty name,
 * one of five type tags and a pass from ConfigEntries.isValid; anything else is skipped silently.
 * The int, str, bool and long tags read through PropertyReader, while prop reads a JVM system
 * property. Each read gets the entry's def value as its default when that value has the matching
 * Java type.
 */
package app.events2;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ConfigParser {

    public static void parseConfigEntries(JSONArray entries, JSONObject target) {
        for (int i = 0; i < entries.length(); i++) {
            // optJSONObject yields null for elements that are not objects, so a string or number
            // in the array is skipped instead of stopping the loop.
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                String name = entry.optString("name");
                String type = entry.optString("type");
                if (!TextUtils.isEmpty(name) && ("str".equals(type) || "bool".equals(type) ||
                        "int".equals(type) || "long".equals(type) || "prop".equals(type)) &&
                        ConfigEntries.isValid(entry)) {
                    // The default is read from the entry's def key for the declared type, and its
                    // runtime type is checked again in each case below before use.
                    Object defaultValue = ConfigEntries.readValue("def", type, entry);
                    Object value = null;
                    try {
                        // This is a string switch written out by hash. Each case constant is the
                        // hashCode of the tag that case then checks with equals, because distinct
                        // strings can share a hash. Any tag that passed the filter above hits
                        // exactly one case, so value is null afterwards only when the read itself
                        // returns null or throws.
                        switch (type.hashCode()) {
                            case 104431:
                                if (!type.equals("int")) {
                                    break;
                                } else {
                                    // A def that is not an Integer becomes -1. The same rule gives
                                    // -1L for long, false for bool, and null for str and prop.
                                    value = PropertyReader.getInt(name, defaultValue instanceof Integer ? (Integer) defaultValue : -1);
                                    break;
                                }
                            case 114225:
                                if (!type.equals("str")) {
                                    break;
                                } else {
                                    value = PropertyReader.getString(name, defaultValue instanceof String ? (String) defaultValue : null);
                                    break;
                                }
                            case 3029738:
                                if (!type.equals("bool")) {
                                    break;
                                } else {
                                    value = PropertyReader.getBoolean(name, defaultValue instanceof Boolean && (Boolean) defaultValue);
                                    break;
                                }
                            case 3327612:
                                if (!type.equals("long")) {
                                    break;
                                } else {
                                    value = PropertyReader.getLong(name, defaultValue instanceof Long ? ((Long) defaultValue).longValue() : -1L);
                                    break;
                                }
                            case 3449699:
                                if (!type.equals("prop")) {
                                    break;
                                } else {
                                    // This case reads a JVM system property instead of going
                                    // through PropertyReader; a missing property yields the String
                                    // default, or null without one.
                                    value = System.getProperty(name, defaultValue instanceof String ? (String) defaultValue : null);
                                    break;
                                }
                        }
                    } catch (Throwable e) {
                        // Any throwable from a read, errors included, is swallowed here, and the
                        // entry is still stored with a null value.
                        value = null;
                    }
                    // Every accepted entry reaches this call, including one whose read failed and
                    // left value null.
                    ConfigEntries.putValue(name, value, type, null, entry, target);
                }
            }
        }
    }
}
