package ai.belmetor.library;

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.model.common.Session;

import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * Runs the SDK's sessions: at most one at a time, announced on the core event bus when it starts
 * and when it finishes.
 */
public class BelmetorSdk {

    private static volatile BelmetorSdk instance;

    @Nullable
    private volatile CoreSession runningSession;

    private BelmetorSdk() {
    }

    public static BelmetorSdk getInstance() {
        if (instance == null) {
            synchronized (BelmetorSdk.class) {
                if (instance == null) {
                    instance = new BelmetorSdk();
                }
            }
        }
        return instance;
    }

    @Nullable
    public Session getRunningSession() {
        return runningSession;
    }

    public void startSession() {
        startSession(false);
    }

    /**
     * Starts a session unless one is running; a manual session ends only through endSession.
     */
    public void startSession(boolean manual) {
        synchronized (this) {
            if (runningSession != null) {
                return;
            }
            runningSession = new CoreSession(UUID.randomUUID().toString(), manual);
        }
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.Session.SessionStarted.INSTANCE);
    }

    public void endSession() {
        synchronized (this) {
            if (runningSession == null) {
                return;
            }
            runningSession = null;
        }
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.Session.SessionFinished.INSTANCE);
    }

    /**
     * Leaving the app ends the running session unless the host started it manually.
     */
    public void onAppBackgrounded() {
        CoreSession session = runningSession;
        if (session != null && !session.manual) {
            endSession();
        }
    }

    private static final class CoreSession implements Session {
        private final String id;
        private final boolean manual;

        CoreSession(String id, boolean manual) {
            this.id = id;
            this.manual = manual;
        }

        @Override
        public String getId() {
            return id;
        }
    }
}
