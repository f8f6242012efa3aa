package ai.belmetor.bug.cache;

import storage.GestureTarget;
import storage.PairUtils;

/**
 * Each key is built once when the class loads, and every getter returns that same object on each
 * call.
 */
public final class CacheKeys {
    /**
     * This runs before the static block below, so the keys are still null while this instance is
     * being built.
     */
    public static final CacheKeys instance = new CacheKeys();
    private static final GestureTarget idKey;
    private static final GestureTarget messageKey;
    private static final GestureTarget bugStateKey;
    private static final GestureTarget temporaryServerTokenKey;
    private static final GestureTarget typeKey;
    private static final GestureTarget categoriesListKey;

    private static final GestureTarget viewHierarchyKey;

    private static final GestureTarget stateKey;
    private static final GestureTarget connectionErrorKey;

    private static final GestureTarget actionableConsentKey;
    private static final GestureTarget initialFrustratingExperienceIdKey;
    private static final GestureTarget backendFrustratingExperienceIdKey;


    /**
     * Private, so the only instance is the one held in the instance field.
     */
    private CacheKeys() {
    }

    public static final GestureTarget getActionableConsent() {
        return actionableConsentKey;
    }

    public static final GestureTarget getBugState() {
        return bugStateKey;
    }

    public static final GestureTarget getCategoriesList() {
        return categoriesListKey;
    }

    public static final GestureTarget getConnectionError() {
        return connectionErrorKey;
    }

    public static final GestureTarget getBackendFrustratingExperienceId() {
        return backendFrustratingExperienceIdKey;
    }

    public static final GestureTarget getInitialFrustratingExperienceId() {
        return initialFrustratingExperienceIdKey;
    }

    public static final GestureTarget getId() {
        return idKey;
    }

    public static final GestureTarget getMessage() {
        return messageKey;
    }

    public static final GestureTarget getState() {
        return stateKey;
    }

    public static final GestureTarget getTemporaryServerToken() {
        return temporaryServerTokenKey;
    }

    public static final GestureTarget getType() {
        return typeKey;
    }

    public static final GestureTarget getViewHierarchy() {
        return viewHierarchyKey;
    }

    static {
        // The constructor must never read these keys, because they are assigned only after the
        // instance field exists. Each key keeps its own boolean flag, so changing one flag affects
        // only that key.
        idKey = PairUtils.create("id", true);
        messageKey = PairUtils.create("message", false);
        bugStateKey = PairUtils.create("bug_state", true);
        temporaryServerTokenKey = PairUtils.create("temporary_server_token", true);
        typeKey = PairUtils.create("type", true);
        categoriesListKey = PairUtils.create("categories_list", true);
        viewHierarchyKey = PairUtils.create("view_hierarchy", true);
        stateKey = PairUtils.create("state", false);
        connectionErrorKey = PairUtils.create("connection_error", false);
        actionableConsentKey = PairUtils.create("actionable_consent", false);
        initialFrustratingExperienceIdKey = PairUtils.create("initial_frustrating_experience_id", false);
        backendFrustratingExperienceIdKey = PairUtils.create("backend_frustrating_experience_id", false);
    }
}
