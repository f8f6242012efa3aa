/*
 * Sends a PUT to /migrate_uuid that carries the old and new UUIDs plus the current user's name and
 * email, and returns the response body as a String. getInstance is synchronized and lazily creates
 * one shared instance with its own NetworkManager. migrateUuid builds the request through
 * createMigrateRequest and passes it to doRequest under "CORE". An adapter casts the raw results
 * and forwards them to the caller's callbacks.
 */
package ai.belmetor.library.networkv2.service;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.user.UserDataProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

public class UuidMigrator {

    private static UuidMigrator instance;

    private NetworkManager networkManager;

    //region Singleton
    public synchronized static UuidMigrator getInstance() {
        if (instance == null) {
            instance = new UuidMigrator();
        }

        return instance;
    }

    private UuidMigrator() {
        networkManager = new NetworkManager();
    }
    //endregion

    public void migrateUuid(String oldUUUID, String newUUID, final Request.Callbacks callbacks) {
        // Both UUIDs and the callbacks must be non-null. Otherwise nothing is sent and no callback
        // runs.
        if (oldUUUID != null && newUUID != null) {
            if (callbacks != null) {
                Request request = createMigrateRequest(oldUUUID, newUUID);
                // The Object overrides cast the raw result to RequestResponse or Throwable and
                // dispatch it to the typed overloads declared below.
                networkManager.doRequest("CORE", 1, request, new Request.Callbacks() {
                    @Override
                    public void onSucceeded(Object response) {
                        onSucceeded((RequestResponse) response);
                    }

                    @Override
                    public void onFailed(Object error) {
                        onFailed((Throwable) error);
                    }

                    public void onSucceeded(RequestResponse response) {
                        // Success is forwarded only when both the response and its body are
                        // non-null. The body is cast to String before it is handed on.
                        if (response != null && response.getResponseBody() != null) {
                            BelmetorSDKLogger.d("SDK-Core", "migrateUUID request Succeeded, "
                                    + "Response code: " + response.getResponseCode());
                            BelmetorSDKLogger.v("SDK-Core", "Response body: " + response.getResponseBody());
                            callbacks.onSucceeded((String) response.getResponseBody());
                        }
                    }

                    public void onFailed(Throwable error) {
                        // The error is logged together with its stack trace before the caller's
                        // onFailed receives it.
                        BelmetorSDKLogger.e("SDK-Core", "migrateUUID request got error: " + error.getMessage(), error);
                        callbacks.onFailed(error);
                    }
                });
            }

        }
    }

    /**
     * The name and email are read from UserDataProvider while the request is built, so they
     * reflect the user at the moment migrateUuid is called. The request carries no UUID of its own
     * beyond the two parameters.
     */
    Request createMigrateRequest(String oldUUID, String newUUID) {
        return new Request.Builder()
                .hasUuid(false)
                .endpoint("/migrate_uuid")
                .method("PUT")
                .addParameter(new RequestParameter<>("old_uuid", oldUUID))
                .addParameter(new RequestParameter<>("new_uuid", newUUID))
                .addParameter(new RequestParameter<>("name", UserDataProvider.getUserName()))
                .addParameter(new RequestParameter<>("email", UserDataProvider.getUserEmail()))
                .build();
    }
}
