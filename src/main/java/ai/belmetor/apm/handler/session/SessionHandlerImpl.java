/*
 * Tracks the current APM session and stores sessions through SessionCacheHandler. startSession
 * builds a task that runs on the sync executor under APMPlugin.lock. That task inserts the
 * session, makes it both current and last, marks the first session, enforces the store limit and
 * notifies observers. endSession clears the pending task, computes the session's duration, sets
 * the current session to null and queues saving the ended copy on the same executor.
 * startSessionTask blocks repeated starts until endSession runs, and currentSession and
 * lastSession are volatile fields written through synchronized setters.
 */
package ai.belmetor.apm.handler.session;

import ai.belmetor.apm.APMPlugin;
import ai.belmetor.apm.cache.handler.session.SessionCacheHandler;
import ai.belmetor.apm.cache.model.CachedSession;
import ai.belmetor.apm.configuration.ApmConfigurationProvider;
import ai.belmetor.apm.configuration.SessionSettings;
import ai.belmetor.apm.di.ServiceLocator;
import ai.belmetor.apm.logger.internal.InternalLogger;
import ai.belmetor.library.core.InstabugCore;
import ai.belmetor.library.internal.utils.stability.execution.Executable;
import ai.belmetor.library.internal.utils.stability.handler.exception.ExceptionHandler;
import ai.belmetor.library.model.common.Session;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class SessionHandlerImpl implements SessionHandler {
    /**
     * Volatile so that getCurrentSessionId can read it without the monitor that getCurrentSession
     * and the setters use.
     */
    private volatile CachedSession currentSession;
    private volatile CachedSession lastSession;
    private final ApmConfigurationProvider configuration;
    private final SessionSettings sessionSettings;
    private final SessionCacheHandler sessionCache;
    private final ExceptionHandler exceptionHandler;
    private final InternalLogger logger;
    private final Executor executor;
    /**
     * Set by the first startSession that passes its checks; only endSession sets it back to null,
     * so until then further startSession calls do nothing.
     */
    private Runnable startSessionTask;

    @Override
    public synchronized CachedSession getCurrentSession() {
        return currentSession;
    }

    @Override
    public String getCurrentSessionId() {
        // The field is read once into a local, so the null check and getCoreId act on the same
        // instance even if another thread ends the session in between.
        CachedSession session = currentSession;
        if (session != null) {
            return session.getCoreId();
        }
        return null;
    }

    @Override
    public void startSession(final Session session) {
        // A start needs APM sessions enabled, no current session and no pending start task.
        if (configuration.isApmSessionEnabled()
                && getCurrentSession() == null
                && startSessionTask == null) {
            startSessionTask = createStartSessionTask(session);

            if (configuration.isApmSessionEnabled()) {
                startSessionTask.run();
            }
        }
    }

    @Override
    public void endSession(final int endReason) {
        exceptionHandler.execute(new Executable() {
            @Override
            public void execute() {
                startSessionTask = null;
                CachedSession currentSession = getCurrentSession();
                if (currentSession != null) {
                    long startNanoTime = currentSession.getStartNanoTime();
                    // Duration is measured with nanoTime and stored in microseconds; for example,
                    // a start at 5_000_000_000 ns and an end at 7_500_000_000 ns give
                    // 2_500_000_000 ns, which is 2_500_000 µs.
                    long sessionDuration = TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - startNanoTime);
                    final CachedSession endedSession = new CachedSession(
                            currentSession.getId(),
                            currentSession.getCoreId(),
                            currentSession.getOs(),
                            currentSession.getAppVersion(),
                            currentSession.getUuid(),
                            sessionDuration,
                            currentSession.getStartTimestampMicros(),
                            currentSession.getStartNanoTime(),
                            currentSession.getVersion(),
                            endReason,
                            -1
                    );

                    // Clearing the session before queuing the save lets a new startSession pass
                    // its null check at once.
                    setCurrentSession(null);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The save uses the same sync executor that inserts new sessions.
                            sessionCache.saveEndedSession(endedSession);
                        }
                    });
                    logger.d("Ending session #" + endedSession.getId());
                } else {
                    logger.warn("Attempted to end session without calling start");
                }

                // This runs whether or not a session was active.
                configuration.setV3SessionEnabled(InstabugCore.isV3SessionEnabled());
            }
        });
    }

    @Override
    public List filterSessions(List sessionIds) {
        return sessionCache.filterSessionIds(sessionIds);
    }

    @Override
    public String getSessionIdByUuid(String uuid) {
        // A null uuid returns null without a cache lookup, and so does a uuid with no stored
        // session; otherwise the stored session's id, not its core id, is returned.
        if (uuid != null) {
            CachedSession session = sessionCache.findSession(uuid);
            if (session != null) {
                return session.getId();
            }
        }
        return null;
    }

    @Override
    public List getAllSessions() {
        return sessionCache.getAll();
    }

    @Override
    public synchronized CachedSession getLastSession() {
        return lastSession;
    }

    private Runnable createStartSessionTask(final Session session) {
        return new Runnable() {
            @Override
            public void run() {
                exceptionHandler.execute(new Executable() {
                    @Override
                    public void execute() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // this is to ensure there is no other sessions running
                                // at the same time
                                synchronized (APMPlugin.lock) {
                                    // Checked again under the lock because another task may have
                                    // set a session after startSession's own check.
                                    if (getCurrentSession() == null) {
                                        CachedSession newSession = sessionCache.insert(session);
                                        // The previous session is read before lastSession is
                                        // overwritten, so observers get the earlier session, or
                                        // null for the first start.
                                        final Session previousSession = getLastSession();
                                        setCurrentSession(newSession);
                                        setLastSession(newSession);

                                        // Read again and null-checked so that the first-session
                                        // mark, limit and notification run only when a current
                                        // session is actually set.
                                        newSession = getCurrentSession();
                                        if(newSession != null) {
                                            onFirstSessionStarted(newSession);
                                            enforceSessionLimit();
                                            SessionListenerDispatcher.notifyNewSessionStarted(newSession, previousSession);
                                        }
                                    } else {
                                        logger.warn("Attempted to start session while " +
                                                "another session is already running. Skipping..");
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    public CachedSession getSessionById(String sessionId) {
        return sessionCache.getSession(sessionId);
    }

    @Override
    public void updateSessions(List sessions, int availabilityStatus) {
        sessionCache.updateStatus(sessions, availabilityStatus);
    }

    @Override
    public void trimSessions(int maxSessionCount) {
        sessionCache.trim(maxSessionCount);
    }

    @Override
    public void updateSession(final String sessionId, final long durationMicros, final int appLaunchCount) {
        // Runs on the background executor, not the sync executor, so the call returns before the
        // cache is updated.
        ServiceLocator.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sessionCache.updateSession(sessionId, durationMicros, appLaunchCount);
            }
        });
    }

    @Override
    public void deleteSessions(List sessionIds) {
        sessionCache.delete(sessionIds);
    }

    private synchronized void setLastSession(CachedSession session) {
        this.lastSession = session;
    }

    private synchronized void setCurrentSession(final CachedSession session) {
        this.currentSession = session;
    }

    public SessionHandlerImpl(ApmConfigurationProvider configuration, SessionSettings sessionSettings, SessionCacheHandler sessionCache, ExceptionHandler exceptionHandler, InternalLogger logger) {
        this.configuration = configuration;
        this.sessionSettings = sessionSettings;
        this.sessionCache = sessionCache;
        this.exceptionHandler = exceptionHandler;
        this.logger = logger;
        this.executor = ServiceLocator.getSyncExecutor();
    }

    public void onFirstSessionStarted(CachedSession session) {
        // Marks the first session only when the stored id is exactly "1".
        if ("1".equals(session.getId()) && sessionSettings != null) {
            sessionSettings.markFirstSession();
        }
    }

    public void enforceSessionLimit() {
        // Nothing happens unless the store limit is enabled; any positive overflow count from the
        // cache for the configured limit is added to the dropped sessions count.
        if (sessionSettings != null && configuration != null && configuration.isSessionStoreLimitEnabled()) {
            int numberOfBufferedSessions = configuration.getSessionStoreLimit();
            int overflowingAmount = sessionCache.getOverflowCount(numberOfBufferedSessions);
            if (overflowingAmount > 0) {
                sessionSettings.addDroppedSessionsCount(overflowingAmount);
            }
        }
    }
}
