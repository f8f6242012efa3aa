/*
 * Switches WebView monitoring on or off. The singleton fetches the configuration source from the
 * service locator on each call and stores the new state in it. It then posts a core event
 * announcing the monitoring state, and logs a warning when monitoring is turned off.
 */
package ai.belmetor.library.webview.configurations;

import ai.belmetor.library.core.eventbus.coreeventbus.IBGCoreEventPublisher;
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent;
import ai.belmetor.library.util.BelmetorSDKLogger;
import ai.belmetor.library.webview.di.WebViewServiceLocator;

public final class WebViewMonitor {

    public static final WebViewMonitor INSTANCE = new WebViewMonitor();

    private WebViewMonitor() {
    }

    private final WebViewConfigurationsSource getController() {
        return WebViewServiceLocator.INSTANCE.getConfigurationsCore();
    }

    public final void setMonitoringEnabled(boolean enabled) {
        applyEnabled(enabled);

        // Posted for both true and false, always after the new state has been written to the
        // configuration source.
        IBGCoreEventPublisher.post(IBGSdkCoreEvent.WebViewMonitoringState.INSTANCE);

        if (!enabled) {
            BelmetorSDKLogger.w("Belmetor-WebView", "WebView monitoring disabled. All WebView features are now off.");
        }
    }

    private void applyEnabled(boolean enabled) {
        final WebViewConfigurationsSource core = getController();
        core.setMonitoringEnabled(enabled);
    }
}
