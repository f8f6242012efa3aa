package session.replay;

public final class FlushThread extends Thread {
    public final EventUploader owner;

    public FlushThread(EventUploader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.retryChannel.close(null);
        this.owner.uploadChannel.close(null);
        // running becomes false only after both channel calls return.
        this.owner.running = false;
    }
}
