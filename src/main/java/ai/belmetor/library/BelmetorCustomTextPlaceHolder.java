package ai.belmetor.library;

import java.util.EnumMap;

/**
 * Texts the host app puts in place of the SDK's own, by key.
 */
public class BelmetorCustomTextPlaceHolder {

    public enum Key {
        BETA_WELCOME_MESSAGE_FINISH_STEP_CONTENT,
        BETA_WELCOME_MESSAGE_FINISH_STEP_TITLE,
        BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_CONTENT,
        BETA_WELCOME_MESSAGE_HOW_TO_REPORT_STEP_TITLE,
        BETA_WELCOME_MESSAGE_WELCOME_STEP_CONTENT,
        BETA_WELCOME_MESSAGE_WELCOME_STEP_TITLE,
        CHATS_TEAM_STRING_NAME,
        COMMENT_FIELD_HINT_FOR_FRUSTRATING_EXPERIENCE,
        FRUSTRATING_EXPERIENCE_TITLE,
        INVOCATION_HEADER,
        LIVE_WELCOME_MESSAGE_CONTENT,
        LIVE_WELCOME_MESSAGE_TITLE,
        VIDEO_RECORDING_FAB_BUBBLE_HINT
    }

    private final EnumMap<Key, String> placeHolders = new EnumMap<>(Key.class);

    public void set(Key key, String value) {
        placeHolders.put(key, value);
    }

    /**
     * The host app's text for the key, or null when it set none.
     */
    public String get(Key key) {
        return placeHolders.get(key);
    }
}
