/*
 * A lazily created singleton whose start queues one "CHATS" job. The job sends the offline chats,
 * then the offline messages, and then saves the chats to disk. Each request runs on the job's
 * thread through send, which turns the callbacks into a return value that is null on failure. Only
 * a successful response clears the offline flags.
 */
package ai.belmetor.chat.network;

import ai.belmetor.chat.cache.ChatCacheStore;
import ai.belmetor.chat.model.Chat;
import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.request.RequestParameter;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends what was written offline: each offline chat with its messages (the server's id then
 * replaces the local one), then each offline message of the other chats. What fails stays offline
 * for the next run; the chats are then written to disk.
 */
public class ChatNetworkWorker extends InstabugNetworkJob {

    private static final String TAG = "BELMETOR-BR";
    private static ChatNetworkWorker instance;
    private final NetworkManager networkManager = new NetworkManager();

    private ChatNetworkWorker() {
    }

    public static synchronized ChatNetworkWorker getInstance() {
        if (instance == null) {
            instance = new ChatNetworkWorker();
        }
        return instance;
    }

    @Override
    public void start() {
        // Chats go first, and the message list is built only after they are done. A chat just sent
        // is no longer offline, and its messages are cleared, so none is posted twice. A chat
        // whose send failed stays offline, so getOfflineMessages skips its messages, which still
        // carry a local chat id.
        enqueueJob("CHATS", () -> {
            for (Chat chat : ChatCacheStore.getOfflineChats()) {
                sendChat(chat);
            }
            for (Chat.Message message : ChatCacheStore.getOfflineMessages()) {
                sendMessage(message);
            }
            // The save keeps the new ids and cleared flags across restarts. If it fails, the error
            // is only logged and the changes stay in memory.
            try {
                ChatCacheStore.saveToDisk();
            } catch (Exception e) {
                BelmetorSDKLogger.e(TAG, "failed to save chats after sync " + e.getMessage());
            }
        });
    }

    private void sendChat(Chat chat) {
        // A new chat is posted with its message bodies only; their sentAt values are not sent.
        JSONArray messages = new JSONArray();
        for (Chat.Message message : chat.getMessages()) {
            messages.put(message.getBody());
        }
        RequestResponse response = send(new Request.Builder()
                .endpoint("/chats")
                .method("POST")
                .addParameter(new RequestParameter<>("messages", messages))
                .build());
        // A null response means the request failed, and the chat keeps its local id and offline
        // flags for the next run.
        if (response == null) return;
        try {
            // setId runs first, so if the body is null or has no "id", String.valueOf and
            // getString throw and the chat stays offline.
            chat.setId(new JSONObject(String.valueOf(response.getResponseBody())).getString("id"));
            chat.setOffline(false);
            for (Chat.Message message : chat.getMessages()) {
                message.setOffline(false);
            }
        } catch (Exception e) {
            BelmetorSDKLogger.e(TAG, "chat sent but its id is missing: " + e.getMessage());
        }
    }

    private void sendMessage(Chat.Message message) {
        // The path uses the message's chat id, which is the server's id once setId has run on its
        // chat.
        RequestResponse response = send(new Request.Builder()
                .endpoint("/chats/" + message.getChatId() + "/messages")
                .method("POST")
                .addParameter(new RequestParameter<>("body", message.getBody()))
                .addParameter(new RequestParameter<>("sent_at", message.getSentAt()))
                .build());
        if (response != null) {
            message.setOffline(false);
        }
    }

    private RequestResponse send(Request request) {
        // The anonymous callback cannot assign a local variable, so an AtomicReference holds the
        // response. It stays null when onFailed runs.
        AtomicReference<RequestResponse> result = new AtomicReference<>();
        networkManager.doRequestOnSameThread(1, request, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                result.set(response);
            }

            @Override
            public void onFailed(Throwable error) {
                BelmetorSDKLogger.e(TAG, "chat sync request failed: " + error.getMessage());
            }
        });
        return result.get();
    }
}
