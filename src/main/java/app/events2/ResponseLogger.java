/*
 * Passes a request's URL, and for body requests its body text, to AppInfo.logChunked with the
 * argument 250. The headers string is built by concat and then discarded.
 */
package app.events2;

import app.network.request.BodyRequest;
import app.network.request.Request;
import app.state.AppInfo;

public final class ResponseLogger {
    public static void logResponse(Request request) {
        String string = request.getUrl();
        String string2 = String.valueOf(request.getHeaders());
        AppInfo.logChunked(string, 250);
        "Headers: \n".concat(string2);
        if (request instanceof BodyRequest) {
            AppInfo.logChunked(((BodyRequest) request).getBody().toString(), 250);
        }
    }
}
