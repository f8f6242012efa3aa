/*
 * Builds the GET request that fetches one user's attributes by email and turns response parts into
 * model objects: each header map entry becomes a Descriptor, and the body string is parsed into a
 * UserAttributes. A null response or null body is read as an empty JSON object, so the parser gets
 * "{}" rather than null.
 */
package ai.belmetor.library.networkv2.service.userattributes;

import ai.belmetor.library.model.Descriptor;
import ai.belmetor.library.model.UserAttributes;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

abstract class UserAttributesHelper {
    public static Request createFetchRequest(String userEmail, String currentETag) {
        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/users/attributes")
                .type(1)
                .method("GET")
                .addParameter(new RequestParameter<>("email", userEmail));

        // The If-Match header is added only when an ETag is given; with a null ETag the request
        // carries no such header.
        if (currentETag != null) {
            requestBuilder.addHeader(
                    new RequestParameter<>(
                            "If-Match",
                            currentETag
                    )
            );
        }

        return requestBuilder.build();
    }

    static List toHeaders(Map responseHeaders) {
        List headers = new ArrayList<>();
        for (Object o : responseHeaders.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Keys and values are cast to String, so a map holding anything else throws
            // ClassCastException here.
            headers.add(new Descriptor.Builder((String) entry.getKey(), (String) entry.getValue()).build());
        }
        return headers;
    }

    static String extractBody(RequestResponse requestResponse) {
        if (requestResponse != null && requestResponse.getResponseBody() != null) {
            // The body is cast to String, so any other body type throws ClassCastException.
            return (String) requestResponse.getResponseBody();
        } else {
            return "{}";
        }
    }

    static UserAttributes parseUserAttributes(String responseBody) throws JSONException {
        UserAttributes parsed = new UserAttributes();
        parsed.fromJson(responseBody);
        return parsed;
    }
}
