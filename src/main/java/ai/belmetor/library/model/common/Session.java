package ai.belmetor.library.model.common;

/**
 * A session of the SDK.
 */
public interface Session {
    String getId();
}
