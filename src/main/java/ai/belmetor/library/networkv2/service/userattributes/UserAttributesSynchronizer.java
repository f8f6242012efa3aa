package ai.belmetor.library.networkv2.service.userattributes;

import ai.belmetor.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import ai.belmetor.library.model.Descriptor;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.user.UserDataProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches user attributes through the service and replaces the whole cache with the result.
 */
public class UserAttributesSynchronizer {

    private final UserAttributesService service;
    private final UserAttributesCache attributesCache;

    UserAttributesSynchronizer(UserAttributesService service,
                               UserAttributesCache attributesCache) {
        this.service = service;
        this.attributesCache = attributesCache;
    }

    /**
     * Syncs the current user's attributes into the SDK database, where the synced attributes are
     * kept under their priority as the type (1: attributes the app may not change).
     */
    public static void sync() {
        new UserAttributesSynchronizer(new UserAttributesService(new NetworkManager()), new UserAttributesCache() {
            @Override
            public void clear() {
                UserAttributeCacheManager.deleteByType(1);
            }

            @Override
            public void insertAll(List attributes) {
                for (Object attribute : attributes) {
                    Descriptor descriptor = (Descriptor) attribute;
                    UserAttributeCacheManager.insert(descriptor.getName(), descriptor.getSource(), descriptor.getPriority());
                }
            }
        }).syncUserAttributes(UserDataProvider.getUserEmail(), null);
    }

    /**
     * Fetches the user attributes and replaces the cached ones with the fetched attributes.
     *
     * @param currentUserEmail the current user email, attached to each fetched attribute
     * @param currentETag      passed to the service to build the fetch request
     */
    void syncUserAttributes(String currentUserEmail, String currentETag) {

        /// Create the fetch request

        Request request = service.buildRequest(currentETag);

        // pass the request to service and then store the fetched attributes
        service.performRequest(request, new Request.Callbacks<List, Throwable>() {
            @Override
            public void onFailed(Throwable Error) {
                // A failed fetch is only logged, so the cache keeps its previous attributes.
                BelmetorSDKLogger.e("BELMETOR-Core", "Syncing user attributes got error: " + Error.getMessage(), Error);
            }

            @Override
            public void onSucceeded(List newAttributes) {
                //Add current user attributes to new fetched attributes
                if (newAttributes != null) {

                    // A null list leaves the cache untouched. Otherwise every fetched attribute
                    // gets the current email as its value, enabled false and priority 1, before
                    // the cache is cleared and refilled.
                    List attachedUserAttributes = attachMetadata(newAttributes, currentUserEmail, false, 1);

                    //Clear cache
                    attributesCache.clear();

                    //Store the new attributes
                    attributesCache.insertAll(attachedUserAttributes);
                }
            }
        });
    }

    /**
     * Builds a new list and leaves the input list unchanged. Every element must be a Descriptor.
     * The skip flag is passed to withEnabled, and empty input gives an empty list.
     */
    List attachMetadata(List userAttributes, String currentUserEmail, boolean skip, int priority) {
        List userAttributeWithAdditionalMetaData = new ArrayList<>();

        for (Object o : userAttributes) {
            Descriptor attribute = (Descriptor) o;
            userAttributeWithAdditionalMetaData.add(
                    attribute.toBuilder().withEnabled(skip).withValue(currentUserEmail).withPriority(priority).build()
            );
        }

        return userAttributeWithAdditionalMetaData;
    }
}
