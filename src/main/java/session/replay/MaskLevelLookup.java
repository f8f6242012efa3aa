/*
 * Builds the same ordinal-to-case table as MaskLevelIndex: LIGHT gives 1, MEDIUM 2 and
 * CONSERVATIVE 3, and any other ordinal stays 0. Each try block guards a single constant, so a
 * NoSuchFieldError leaves only that entry unset.
 */
package session.replay;

import com.amplitude.android.sessionreplay.config.MaskLevel;

public abstract class MaskLevelLookup {
    public static final int[] $SwitchMap$com$amplitude$android$sessionreplay$config$MaskLevel;

    static {
        int[] ordinals = new int[MaskLevel.values().length];
        try {
            ordinals[MaskLevel.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[MaskLevel.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[MaskLevel.CONSERVATIVE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$amplitude$android$sessionreplay$config$MaskLevel = ordinals;
    }
}
