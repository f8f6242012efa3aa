/*
 * Single callback with no arguments and no result, invoked through run.
 */
package ai.belmetor.library.sessionreplay;

public interface Action {

    void run();
}
