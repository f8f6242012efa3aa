/*
 * Response callback that reads the request URL, status code and body and discards each result; it
 * has no effect beyond what those getters do.
 */
package app.events2;

import app.network.request.Request;
import app.network.tls.NetworkResponse;
import app.network.tls.ResponseCallback;

public final class LogRequestHandler implements ResponseCallback {
    @Override
    public final void onResponse(Request request, NetworkResponse networkResponse) {
        request.getUrl();
        networkResponse.getStatusCode();
        networkResponse.getBody();
    }
}
