/*
 * Fetches the first-seen value for the running app version. It builds a GET request to /first_seen
 * with the app version in an app-version header, sends it through its own NetworkManager, and
 * turns the response body into a JSONObject for the caller's callbacks. One lazily created shared
 * instance serves all callers. An unknown version, a non-200 code, an unparsable body or a network
 * error each reaches the caller through onFailed.
 */
package ai.belmetor.library.firstseen;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.util.DeviceStateProvider;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstSeenRequester {
    private static FirstSeenRequester instance;
    private final NetworkManager networkManager = new NetworkManager();

    public static FirstSeenRequester getInstance() {
        // Created on first call and reused afterwards; the constructor is private, so only this
        // accessor makes instances.
        if (instance == null) {
            instance = new FirstSeenRequester();
        }
        return instance;
    }

    private FirstSeenRequester() {
    }

    public void requestCurrentAppVersionFirstSeen(Context context, Request.Callbacks callbacks) {
        // Without a context the version can't be read, and without callbacks no result could be
        // delivered, so both cases return without calling anything.
        if (context == null || callbacks == null) return;

        BelmetorSDKLogger.d("BELMETOR-Core", "fetch first_seen");
        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/first_seen")
                .method("GET");

        String appVersion = DeviceStateProvider.getAppVersion(context);
        // An unknown version fails early through onFailed, so no request is ever sent without a
        // usable app-version header.
        if (isUnknownAppVersion(appVersion)) {
            callbacks.onFailed(new IllegalArgumentException("Failed to retrieve app version"));
            return;
        }
        requestBuilder.addHeader(new RequestParameter<>("app-version", appVersion));

        Request request = requestBuilder.build();

        BelmetorSDKLogger.d("BELMETOR-Core", "First seen request started: " + request);
        networkManager.doRequest("CORE", 1, request,
                new Request.Callbacks<RequestResponse, Throwable>() {
                    @Override
                    public void onSucceeded(RequestResponse requestResponse) {
                        if (requestResponse != null) {
                            BelmetorSDKLogger.d("BELMETOR-Core",
                                    "getCurrentAppVersionFirstSeen Succeeded, Response code: " + requestResponse.getResponseCode());

                            BelmetorSDKLogger.v("BELMETOR-Core", "Response: " + requestResponse);

                            // Only a 200 code is parsed; any other code, such as 404, becomes a
                            // Throwable whose message names that code.
                            if (requestResponse.getResponseCode() == 200) {
                                try {
                                    // A missing body yields an empty JSONObject, so the caller
                                    // succeeds but finds no first_seen key.
                                    if (requestResponse.getResponseBody() != null) {
                                        JSONObject jsonObject = new JSONObject((String) requestResponse.getResponseBody());
                                        callbacks.onSucceeded(jsonObject);
                                    } else {
                                        callbacks.onSucceeded(new JSONObject());
                                    }
                                } catch (JSONException e) {
                                    BelmetorSDKLogger.e("BELMETOR-Core",
                                            "getCurrentAppVersionFirstSeen got JSONException: " + e.getMessage(), e);
                                    callbacks.onFailed(e);
                                }
                            } else {
                                callbacks.onFailed(new Throwable("getCurrentAppVersionFirstSeen got error with response code:"
                                        + requestResponse.getResponseCode()));
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        BelmetorSDKLogger.e("BELMETOR-Core",
                                "getCurrentAppVersionFirstSeen got error: " + error.getMessage(), error);
                        callbacks.onFailed(error);
                    }
                });
    }

    private boolean isUnknownAppVersion(String appVersion) {
        // Any version string containing the text null (0) counts as not retrieved.
        return appVersion.contains("null (0)");
    }
}
