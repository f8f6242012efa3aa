package session.replay;

import java.util.ArrayList;

public final class EventQueues {
    /**
     * Three independent, unsynchronized lists; nothing here moves items between them.
     */
    public final ArrayList events = new ArrayList();

    public final ArrayList pending = new ArrayList();

    public final ArrayList sent = new ArrayList();
}
