package app.location;

/** A registered location listener: its holder can be swapped, and unregistering ends it. */
interface ListenerHolder {
    void replaceHolder(com.google.android.gms.common.api.internal.ListenerHolder holder);

    com.google.android.gms.common.api.internal.ListenerHolder getHolder();

    void unregister();
}
