/*
 * Supplies a fixed set of twelve cache keys, each a kotlin Pair of a snake_case string name and a
 * boolean flag, built once when the class initializes and returned unchanged by static getters.
 */
package ai.belmetor.bug.cache;

import kotlin.Pair;

public final class CacheKeys {
    /**
     * The private constructor makes this the only instance, though every getter is static, so
     * callers never need it to read a key.
     */
    public static final CacheKeys instance = new CacheKeys();
    /**
     * Pair is used as a raw type, so the String and Boolean element types are set only by the
     * static initializer and readers must cast first and second.
     */
    private static final Pair idKey;
    private static final Pair messageKey;
    private static final Pair bugStateKey;
    private static final Pair temporaryServerTokenKey;
    private static final Pair typeKey;
    private static final Pair categoriesListKey;

    private static final Pair viewHierarchyKey;

    private static final Pair stateKey;
    private static final Pair connectionErrorKey;

    private static final Pair actionableConsentKey;
    private static final Pair initialFrustratingExperienceIdKey;
    private static final Pair backendFrustratingExperienceIdKey;


    private CacheKeys() {
    }

    /**
     * Every getter returns the same Pair object on each call, so all lookups of one key share a
     * single instance.
     */
    public static final Pair getActionableConsent() {
        return actionableConsentKey;
    }

    public static final Pair getBugState() {
        return bugStateKey;
    }

    public static final Pair getCategoriesList() {
        return categoriesListKey;
    }

    public static final Pair getConnectionError() {
        return connectionErrorKey;
    }

    public static final Pair getBackendFrustratingExperienceId() {
        return backendFrustratingExperienceIdKey;
    }

    public static final Pair getInitialFrustratingExperienceId() {
        return initialFrustratingExperienceIdKey;
    }

    public static final Pair getId() {
        return idKey;
    }

    public static final Pair getMessage() {
        return messageKey;
    }

    public static final Pair getState() {
        return stateKey;
    }

    public static final Pair getTemporaryServerToken() {
        return temporaryServerTokenKey;
    }

    public static final Pair getType() {
        return typeKey;
    }

    public static final Pair getViewHierarchy() {
        return viewHierarchyKey;
    }

    static {
        // The final fields are assigned here, not at declaration; Java requires each to be set
        // exactly once in this block. Six keys carry true (id, bug_state, temporary_server_token,
        // type, categories_list, view_hierarchy) and the other six carry false.
        idKey = new Pair<>("id", true);
        messageKey = new Pair<>("message", false);
        bugStateKey = new Pair<>("bug_state", true);
        temporaryServerTokenKey = new Pair<>("temporary_server_token", true);
        typeKey = new Pair<>("type", true);
        categoriesListKey = new Pair<>("categories_list", true);
        viewHierarchyKey = new Pair<>("view_hierarchy", true);
        stateKey = new Pair<>("state", false);
        connectionErrorKey = new Pair<>("connection_error", false);
        actionableConsentKey = new Pair<>("actionable_consent", false);
        initialFrustratingExperienceIdKey = new Pair<>("initial_frustrating_experience_id", false);
        backendFrustratingExperienceIdKey = new Pair<>("backend_frustrating_experience_id", false);
    }
}
