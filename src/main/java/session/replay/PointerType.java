/*
 * Lists pointer kinds with fixed integer codes 0 to 2, which match their declaration order. The
 * entries and the companion are created once, when the enum initializes.
 */
package session.replay;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PointerType {
    Mouse(0),
    Pen(1),
    Touch(2);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static final PointerCompanion companion = new PointerCompanion();

    private final int code;

    PointerType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
