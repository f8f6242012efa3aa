/*
 * Maps MaskLevel ordinals to the case numbers 1, 2 and 3 for LIGHT, MEDIUM and CONSERVATIVE so
 * that switches over mask levels can branch on them. Any other constant keeps 0. Each assignment
 * catches NoSuchFieldError on its own, so a level missing at run time skips only its own slot.
 */
package session.replay;

import com.amplitude.android.sessionreplay.config.MaskLevel;

public abstract class MaskLevelIndex {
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
