/*
 * Single access point from which session replay code reads its collaborators: configurations,
 * directory manager, network job, callback, sync event bus, recorder, file operation, executor,
 * monitoring hub, action, session store and logging controller. Each getter returns one
 * dependency, and the interface holds no state of its own.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.InstabugNetworkJob;
import ai.belmetor.library.core.eventbus.V3SessionSyncResultEventBus;
import ai.belmetor.library.internal.filestore.FileOperation;
import ai.belmetor.library.sessionreplay.configurations.SessionReplayConfigurations;
import ai.belmetor.library.sessionreplay.monitoring.SessionMonitoringHub;
import ai.belmetor.library.sessionreplay.recorder.SessionRecorder;
import ai.belmetor.library.util.threading.OrderedExecutorService;
import ai.belmetor.library.visualusersteps.ReproCapturingProxy;

import java.util.List;

public interface SessionReplayDependencies {

        SessionReplayConfigurations getConfigurations();

        SessionDirectoryManager getSessionHub();

        InstabugNetworkJob getNetworkJob();

        BooleanListener getCallback();

        V3SessionSyncResultEventBus getSyncEventBus();

        SessionRecorder getRecorder();

        /**
         * Operation that takes a list of session replay directories and yields a list whose
         * element type is left open.
         */
        FileOperation<List<SessionReplayDirectory>, List<?>> getFileOperation();

        ReproCapturingProxy getReproCapturingProxy();

        OrderedExecutorService getExecutor();

        SessionMonitoringHub getMonitoringHub();

        Action getAction();

        SessionStore getSessionStore();

        LoggingController getWriter();
}
