/*
 * Supplies the Filter, FilterAction and FilterFunction pieces that read, insert and delete user
 * attributes in UserAttributeCacheManager. Type filters drop keys whose stored type is 1. Reads
 * and inserts enforce the character limit from CoreServiceLocator through isWithinLengthLimit. The
 * actions, retrieveAttribute and mapTypeFilter treat a null key, pair or map as nothing to do.
 */
package ai.belmetor.library.util.filters;

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator;
import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import ai.belmetor.library.model.Descriptor;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.util.filters.actions.FilterAction;
import ai.belmetor.library.util.filters.actions.FilterFunction;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public abstract class UserAttributeFilters {

    /**
     * The descriptor's name is the key and its source is the value; if either is null, length()
     * throws.
     */
    public static boolean isAttributeValid(Descriptor descriptor) {
        String key = descriptor.getName();
        String value = descriptor.getSource();
        return isWithinLengthLimit(key, value);

    }

    /**
     * Key and value are checked against the same limit, and a length equal to the limit passes.
     * For example, with a limit of 90, a 91-character value fails, and each failing call logs one
     * warning.
     */
    public static boolean isWithinLengthLimit(String key, String value) {
        int userAttributesCharactersLimit = CoreServiceLocator.getUserAttributesCharactersLimit();
        boolean isValid = true;
        if (key.length() > userAttributesCharactersLimit || value.length() > userAttributesCharactersLimit ) {
            isValid = false;
            BelmetorSDKLogger.w("BELMETOR-Core", "Some user attributes weren't added. Max allowed user attributes " +
                    "characters limit is reached. Please note that you can add user attributes " +
                    "(key, value) with characters count up to " + userAttributesCharactersLimit +
                    " characters.");
        }
        return isValid;
    }


    /**
     * Returns null when the key is null, when nothing is stored, or when the stored pair exceeds
     * the limit, so over-limit data already in the cache never reaches callers.
     */
    public static FilterFunction<String, String> retrieveAttribute() {
        return new FilterFunction<String, String>() {

            @Override
            public String apply(String key) {
                return retrieve(key);
            }

            public String retrieve(String key) {
                if (key == null) {
                    return null;
                }
                String value = UserAttributeCacheManager.retrieve(key);
                if (value == null) {
                    return null;
                }
                return isWithinLengthLimit(key, value) ? value : null;
            }
        };
    }

    /**
     * A null key is skipped, so a key nulled by stringTypeFilter deletes nothing.
     */
    public static FilterAction deleteAttribute() {
        return new FilterAction<String>() {
            @Override
            public void apply(String key) {
                delete(key);
            }

            public void delete(String key) {
                if (key != null) {
                    UserAttributeCacheManager.delete(key);
                }
            }
        };
    }

    /**
     * Deletes every key of the given map from the cache and ignores the values. A null map does
     * nothing.
     */
    public static FilterAction deleteAllAttributes() {
        return new FilterAction<HashMap>() {

            @Override
            public void apply(HashMap attributes) {
                deleteAll(attributes);
            }

            public void deleteAll(HashMap attributes) {
                if (attributes != null) {
                    for (Object entry : attributes.entrySet()) {
                        Map.Entry attributeKeyValuePair = (Map.Entry) entry;
                        UserAttributeCacheManager.delete((String) attributeKeyValuePair.getKey());
                    }
                }
            }
        };
    }

    /**
     * A null pair is skipped, and a null value is logged as an error and ignored. An over-limit
     * pair is not stored; isWithinLengthLimit logs the warning.
     */
    public static FilterAction insertAttribute() {
        return new FilterAction<Pair<String, String>>() {

            @Override
            public void apply(Pair<String, String> attribute) {
                insert(attribute);
            }

            public void insert(Pair<String, String> attribute) {
                if (attribute != null) {
                    if (attribute.second == null) {
                        BelmetorSDKLogger.e("BELMETOR-Core", "Passed null value to UserAttribute key: " + attribute.first + ".Ignoring this attribute.");
                        return;
                    }
                    if (isWithinLengthLimit(attribute.first, attribute.second)) {
                        UserAttributeCacheManager.insert(attribute.first, attribute.second);
                    }
                }
            }
        };
    }

    /**
     * Returning null for type 1 keys passes null down the Filters chain, and the retrieve and
     * delete steps treat null as nothing to do.
     */
    public static Filter<String> stringTypeFilter() {
        return new Filter<String>() {

            @Override
            public String apply(String key) {
                return UserAttributeCacheManager.getType(key) == 1 ? null : key;
            }
        };
    }

    /**
     * Returns null for type 1 keys, which insertAttribute then skips. The pair itself must not be
     * null, because its first field is read here.
     */
    public static Filter<Pair<String, String>> pairTypeFilter() {
        return new Filter<Pair<String, String>>() {

            @Override
            public Pair<String, String> apply(Pair<String, String> attribute) {
                return UserAttributeCacheManager.getType(attribute.first) == 1 ? null : attribute;
            }
        };
    }

    /**
     * Builds a new map and leaves the input unchanged. An entry is kept only if its key is not
     * type 1, its value is non-null and it fits the limit. For example, {a=x, b=null} with no type
     * 1 keys yields {a=x} and logs one error for b.
     */
    public static Filter<HashMap<String, String>> mapTypeFilter() {
        return new Filter<HashMap<String, String>>() {

            @Override
            public HashMap<String, String> apply(HashMap<String, String> map) {
                HashMap<String, String> validAttributeMap = new HashMap<>();
                if (map != null) {
                    for (Object obj : map.entrySet()) {
                        Map.Entry attributeKeyValuePair = (Map.Entry) obj;
                        if (UserAttributeCacheManager.getType((String) attributeKeyValuePair.getKey()) == 1) {
                            continue;
                        }
                        if (attributeKeyValuePair.getValue() == null) {
                            BelmetorSDKLogger.e("BELMETOR-Core", "Passed null value to UserAttribute key: " + attributeKeyValuePair.getKey() + ".Ignoring this attribute.");
                            continue;
                        }
                        if (isWithinLengthLimit((String) attributeKeyValuePair.getKey(), (String) attributeKeyValuePair.getValue())) {
                            validAttributeMap.put((String) attributeKeyValuePair.getKey(), (String) attributeKeyValuePair.getValue());
                        }
                    }
                }
                return validAttributeMap;
            }
        };

    }
}
