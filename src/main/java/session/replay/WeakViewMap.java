/*
 * Holds a WeakHashMap whose entries disappear once their keys become unreachable.
 */
package session.replay;

import java.util.WeakHashMap;

public final class WeakViewMap {
    public final WeakHashMap entries = new WeakHashMap();
}
