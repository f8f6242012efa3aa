/*
 * Holds a chat's id, offline flag and messages as one Cacheable JSON object with a "messages"
 * array. Each message also carries its chat's id, which setId and fromJson keep in step with the
 * chat. ChatCacheStore reads the offline flags to choose what to send, and ChatNetworkWorker
 * clears them once the server accepts a chat or message.
 */
package ai.belmetor.chat.model;

import ai.belmetor.library.internal.storage.cache.Cacheable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conversation with the app's team. A chat or message written while offline stays offline
 * until the server has it; an offline chat's id is local until then.
 */
public class Chat implements Cacheable {

    /**
     * One message of a chat.
     */
    public static class Message {
        /**
         * This field is not final because Chat.setId rewrites it, and it is not serialized, since
         * fromJson fills it from the chat's own id.
         */
        private String chatId;
        private final String body;
        private final long sentAt;
        private boolean offline;

        /**
         * The constructor is package-private, so outside this package messages come only from
         * Chat.fromJson.
         */
        Message(String chatId, String body, long sentAt, boolean offline) {
            this.chatId = chatId;
            this.body = body;
            this.sentAt = sentAt;
            this.offline = offline;
        }

        public String getChatId() {
            return chatId;
        }

        public String getBody() {
            return body;
        }

        public long getSentAt() {
            return sentAt;
        }

        public boolean isOffline() {
            return offline;
        }

        public void setOffline(boolean offline) {
            this.offline = offline;
        }
    }

    private String id;
    private boolean offline;
    private final List<Message> messages = new ArrayList<>();

    public String getId() {
        return id;
    }

    /**
     * The server's id replaces the local one; the messages follow it.
     */
    public void setId(String id) {
        this.id = id;
        for (Message message : messages) {
            message.chatId = id;
        }
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public List<Message> getMessages() {
        return messages;
    }

    @Override
    public String toJson() throws JSONException {
        // A message's chat id is left out of its JSON; fromJson gives every message the chat's id
        // again.
        JSONArray array = new JSONArray();
        for (Message message : messages) {
            array.put(new JSONObject()
                    .put("body", message.body)
                    .put("sent_at", message.sentAt)
                    .put("offline", message.offline));
        }
        return new JSONObject().put("id", id).put("offline", offline).put("messages", array).toString();
    }

    @Override
    public void fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // The "id" key is required, and getString throws JSONException when it is missing;
        // DiskCacheFiles.read logs that and stops the read.
        id = object.getString("id");
        // A missing "offline" flag reads as false, so the chat counts as already on the server; a
        // missing "sent_at" reads as 0.
        offline = object.optBoolean("offline");
        // The list is cleared first, so calling fromJson on a used object replaces its messages
        // instead of appending to them.
        messages.clear();
        JSONArray array = object.optJSONArray("messages");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject message = array.getJSONObject(i);
                messages.add(new Message(id, message.getString("body"), message.optLong("sent_at"),
                        message.optBoolean("offline")));
            }
        }
    }
}
