/*
 * Declares loading controller settings from a JSON object and reporting whether recording is on.
 */
package ai.belmetor.library.sessioncontroller;

import org.json.JSONObject;

public interface SessionController {
    void loadFromJson(JSONObject jsonObject);

    boolean isRecording();
}
