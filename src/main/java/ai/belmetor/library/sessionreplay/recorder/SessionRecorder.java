/*
 * Controllable recorder with an explicit start method, released through AutoCloseable.close.
 */
package ai.belmetor.library.sessionreplay.recorder;

import ai.belmetor.library.Controllable;

public interface SessionRecorder extends AutoCloseable, Controllable {

    void start();
}
