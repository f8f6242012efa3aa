/*
 * A boolean listener that also accepts another BooleanListener through attach.
 */
package ai.belmetor.library.sessionreplay;

public interface ChainedBooleanListener extends BooleanListener {

    void attach(BooleanListener listener);
}
