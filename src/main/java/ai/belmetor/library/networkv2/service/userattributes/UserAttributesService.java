/*
 * Builds a user attributes request from the stored user email and the given ETag, then runs it
 * through the network manager and turns the reply body's JSON object into a flat key-to-string
 * map. That map goes through UserAttributesHelper.toHeaders to the caller's onSucceeded. Failures
 * and disconnections pass through unchanged. A body that isn't valid JSON, or a value getString
 * rejects, reaches the caller as onFailed with the JSONException.
 */
package ai.belmetor.library.networkv2.service.userattributes;

import ai.belmetor.library.networkv2.INetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.user.UserDataProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the current user's attributes: the answer's JSON object, each key with its value, comes
 * back as a list of Descriptors.
 */
class UserAttributesService {

    private final INetworkManager networkManager;

    UserAttributesService(INetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    Request buildRequest(String currentETag) {
        return UserAttributesHelper.createFetchRequest(UserDataProvider.getUserEmail(), currentETag);
    }

    void performRequest(Request request, final Request.Callbacks callbacks) {
        networkManager.doRequest("CORE", 1, request, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                try {
                    // An empty object "{}" gives an empty map. The map is a HashMap, so the body's
                    // key order is not kept.
                    JSONObject body = new JSONObject(UserAttributesHelper.extractBody(response));
                    Map<String, String> attributes = new HashMap<>();
                    Iterator<String> keys = body.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        attributes.put(key, body.getString(key));
                    }
                    callbacks.onSucceeded(UserAttributesHelper.toHeaders(attributes));
                } catch (JSONException e) {
                    callbacks.onFailed(e);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                callbacks.onFailed(error);
            }

            @Override
            public void onDisconnected() {
                callbacks.onDisconnected();
            }
        });
    }
}
