/*
 * Holds one read chat and its time as a Cacheable JSON object with "chat_id" and "read_at" keys;
 * in this code only fromJson sets its fields.
 */
package ai.belmetor.chat.model;

import ai.belmetor.library.internal.storage.cache.Cacheable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat the user read, and when (seconds), waiting to be reported.
 */
public class ReadQueueEntry implements Cacheable {

    private String chatId;
    private long readAt;

    public String getChatId() {
        return chatId;
    }

    public long getReadAt() {
        return readAt;
    }

    @Override
    public String toJson() throws JSONException {
        return new JSONObject().put("chat_id", chatId).put("read_at", readAt).toString();
    }

    @Override
    public void fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // The "chat_id" key is required, and getString throws when it is missing, while a missing
        // "read_at" reads as 0.
        chatId = object.getString("chat_id");
        readAt = object.optLong("read_at");
    }
}
