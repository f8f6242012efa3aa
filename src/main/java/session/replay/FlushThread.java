package session.replay;

public final class FlushThread extends Thread {
    public final EventUploader owner;

    public FlushThread(EventUploader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        mn.v.a_2.a(this.owner.retryChannel, null, 1, null);
        mn.v.a_2.a(this.owner.uploadChannel, null, 1, null);
        // stopped becomes false only after both channel calls return.
        this.owner.stopped = false;
    }
}
