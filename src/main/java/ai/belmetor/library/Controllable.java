package ai.belmetor.library;

/**
 * Something running that can be told to check its state again and carry on.
 */
public interface Controllable {

    void onStorageCheck();
}
