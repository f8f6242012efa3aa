/*
 * Combines the monitoring listener and logging monitor roles in one type without adding members.
 */
package ai.belmetor.library.sessionreplay.monitoring;

public interface SessionMonitoringHub extends MonitoringListener, LoggingMonitor {
}
