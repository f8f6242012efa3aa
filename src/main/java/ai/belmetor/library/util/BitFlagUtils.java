package ai.belmetor.library.util;

/**
 * Bit flags packed into an int state.
 */
public final class BitFlagUtils {

    private BitFlagUtils() {
    }

    public static boolean hasFlag(int state, int flag) {
        return (state & flag) == flag;
    }

    public static int addFlag(int state, int flag) {
        return state | flag;
    }
}
