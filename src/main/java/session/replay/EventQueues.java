/*
 * Groups three mutable lists of ViewNode values, the last holding pairs, with no synchronization
 * of its own.
 */
package session.replay;

import java.util.ArrayList;

public final class EventQueues {
    public final ArrayList<ViewNode> events = new ArrayList<>();

    public final ArrayList<ViewNode> pending = new ArrayList<>();

    public final ArrayList<kotlin.Pair<ViewNode, ViewNode>> sent = new ArrayList<>();
}
