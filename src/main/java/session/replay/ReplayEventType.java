/*
 * Lists the session replay event kinds with their numeric codes and builds a reverse map from code
 * to constant while the class initializes. The codes equal declaration order, 0 through 16.
 */
package session.replay;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.ranges.RangesKt;

public enum ReplayEventType {
    Mutation(0),
    MouseMove(1),
    MouseInteraction(2),
    Scroll(3),
    ViewportResize(4),
    Input(5),
    TouchMove(6),
    MediaInteraction(7),
    StyleSheetRule(8),
    CanvasMutation(9),
    Font(10),
    Log(11),
    Drag(12),
    StyleDeclaration(13),
    Selection(14),
    AdoptedStyleSheet(15),
    CustomElement(16);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static final ReplayCounter companion = new ReplayCounter();

    private static final Map byCode;

    private final int code;

    ReplayEventType(int code) {
        this.code = code;
    }

    // Index every event type by its numeric code.
    static {
        // For 17 entries, mapCapacity gives 17 / 0.75 + 1, truncated to 23, so every entry fits
        // without rehashing; coerceAtLeast keeps the capacity at least 16.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10)), 16);
        Map map = new LinkedHashMap(capacity);
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            ReplayEventType replayEventType = (ReplayEventType) iterator.next();
            // LinkedHashMap keeps declaration order, and a duplicated code would let the later
            // constant replace the earlier one.
            map.put(Integer.valueOf(replayEventType.code), replayEventType);
        }
        byCode = map;
    }

    /**
     * Returns the same map instance on every call; get returns null for a code with no constant.
     */
    public static final Map getByCode() {
        return byCode;
    }

    public final int getCode() {
        return code;
    }
}
