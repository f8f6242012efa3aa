package app.location;

/** A registered location listener: its holder can be swapped, and unregistering ends it. */
interface ListenerHolder {
    void replaceHolder(ed.k_2 holder);

    ed.k_2 getHolder();

    void unregister();
}
