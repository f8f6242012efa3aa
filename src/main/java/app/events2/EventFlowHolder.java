package app.events2;

public final class EventFlowHolder {
    /**
     * One shared stream for the process; getEvents2 returns this same instance.
     */
    public static final EventFlowHolder INSTANCE = new EventFlowHolder();
    public static final nn.y events = nn.F_2.b(1, 0, null, 6, null);

    public static nn.y getEvents2() {
        return events;
    }
}
