/*
 * Package-private string constants shared within the React bridge package: names for handlers and
 * callbacks, plus tags for log output.
 */
package ai.belmetor.reactlibrary;

final class Constants {
    /**
     * Values are matched as exact strings, so renaming one breaks any code that still uses the old
     * text.
     */
    final static String LCQ_ON_NEW_MESSAGE_HANDLER = "LCQonNewMessageHandler";
    final static String LCQ_ON_DISMISS_SURVEY_HANDLER = "LCQDidDismissSurvey";
    final static String LCQ_ON_SHOW_SURVEY_HANDLER = "LCQWillShowSurvey";
    final static String LCQ_ON_NEW_REPLY_RECEIVED_CALLBACK = "LCQOnNewReplyReceivedCallback";
    static final String LCQ_ON_FEATURE_FLAGS_UPDATE_RECEIVED_CALLBACK = "LCQOnNewFeatureFlagsUpdateReceivedCallback";
    static final String LCQ_ON_FEATURES_UPDATED_CALLBACK = "LCQOnFeatureUpdatedCallback";
    static final String LCQ_SESSION_REPLAY_ON_SYNC_CALLBACK_INVOCATION = "LCQSessionReplayOnSyncCallback";

    /**
     * Log tags; the names after Bridge_TAG are handler names again.
     */
    static final String NET_TAG = "LCQ-RN-NET";
    final static String Bridge_TAG = "LCQ-CP-Bridge";
    final static String LCQ_NETWORK_LOGGER_HANDLER = "LCQNetworkLoggerHandler";
    final static String LCQ_PRE_INVOCATION_HANDLER = "LCQpreInvocationHandler";
    final static String LCQ_POST_INVOCATION_HANDLER = "LCQpostInvocationHandler";
}
