package ai.belmetor.library.networkv2;

import ai.belmetor.library.networkv2.request.Request;

/**
 * Sends requests to the SDK backend. The type says how: 1 a plain request, 2 a multipart upload
 * of the request's file, 3 a download into the request's file.
 */
public interface INetworkManager {

    /**
     * Sends the request on the feature's networking thread.
     */
    void doRequest(String feature, int type, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks);

    /**
     * Sends the request on the calling thread; the callbacks run before this returns.
     */
    void doRequestOnSameThread(int type, Request request, Request.Callbacks<RequestResponse, Throwable> callbacks);
}
