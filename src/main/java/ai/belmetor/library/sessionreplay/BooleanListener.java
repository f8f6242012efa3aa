/*
 * Single-method callback that is handed a boolean value through onChanged.
 */
package ai.belmetor.library.sessionreplay;

public interface BooleanListener {

    void onChanged(boolean value);
}
