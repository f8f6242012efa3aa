package ai.belmetor.library;

/**
 * Marks the SDK's own activities, which the SDK leaves out of what it tracks in the app.
 */
public interface _InstabugActivity {
}
