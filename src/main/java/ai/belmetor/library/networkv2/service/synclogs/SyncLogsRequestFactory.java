/*
 * Builds the POST that uploads one log file to the SDK log upload endpoint. The request is
 * authorized with the app token and a Basic Authorization header made from the SDK version and
 * platform.
 */
package ai.belmetor.library.networkv2.service.synclogs;

import ai.belmetor.library.networkv2.request.Constants;
import ai.belmetor.library.networkv2.request.FileToUpload;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;

import android.util.Base64;

import java.io.File;

class SyncLogsRequestFactory {

    /**
     * The file is attached under the field "log_file" with its name and absolute path. The app
     * token goes both into the token provider and into an "app_token" parameter.
     */
    Request createSyncLogsRequest(File logFile, String platform, String version, String appToken) {
        return new Request.Builder()
                .url(Constants.getBASE_URL() + "/sdklogs/upload")
                .type(2)
                .method("POST")
                .tokenProvider(() -> appToken)
                .fileToUpload(new FileToUpload(
                        "log_file",
                        logFile.getName(),
                        logFile.getAbsolutePath(),
                        "file"
                ))
                .addParameter(new RequestParameter<>("app_token", appToken))
                .addHeader(new RequestParameter<>("Authorization", createBasicAuthHeader(platform, version)))
                .build();
    }

    String createBasicAuthHeader(String platform, String version) {
        // The version is the Basic username and the platform is the password, and a null part
        // becomes the text "null". For example, version "1.2" and platform "android" give
        // "1.2:android" before Base64 encoding.
        final String usernamePassword = (version == null ? "null" : version) + ":" + (platform == null ? "null" : platform);
        try {
            // NO_WRAP keeps the encoded value on one line with no trailing newline, as a header
            // value requires.
            return "Basic "
                    + Base64.encodeToString(usernamePassword.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Throwable t) {
            // getBytes("UTF-8") declares UnsupportedEncodingException, and sneakyThrow lets it
            // propagate here without a throws clause.
            throw sneakyThrow(t);
        }

    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable itself is thrown. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }


}
