package ai.belmetor.apm.webview.vital

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.util.DeviceStateProvider
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView

/**
 * Web Vitals Tracker for monitoring web performance metrics in WebView.
 */
class WebVitalsTracker : VitalsListener {
    /**
     * Listener for receiving vitals callbacks.
     */
    private var listener: VitalsListener? = null

    /**
     * Attaches the WebVitalsTracker to the given WebView.
     *
     * Steps:
     * 1. Check that JavaScript is enabled in the WebView and the OS version is at least Android O.
     * 2. Expose the Java object to JavaScript under the name "BelmetorVitals".
     *
     * Note: We pinned a specific version of `web-vitals.js` for stability.
     *
     * @param webView The WebView to attach the tracker to.
     *
     * @return true if attached successfully, false otherwise
     */
    fun attach(webView: WebView): Boolean {
        // Uses the same checks as startTracking, so the script only runs where the bridge was
        // added. The injected object appears in JavaScript only after the page next loads.
        return if (webView.settings.javaScriptEnabled &&
            DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.O
        ) {
            // Expose Java → JS bridge
            webView.addJavascriptInterface(
                this,
                "BelmetorVitals",
            )
            true
        } else {
            false
        }
    }

    /**
     * Starts tracking vitals with the given listener.
     *
     * Steps:
     * 1. Store the listener for callbacks.
     * 2. Evaluate the vitals script.
     *
     * @param webView The WebView to track.
     * @param listener The listener to receive vitals callbacks.
     */
    fun startTracking(
        webView: WebView,
        listener: VitalsListener,
    ) {
        // Without JavaScript or below Android O this does nothing, and no listener is stored.
        if (webView.settings.javaScriptEnabled &&
            DeviceStateProvider.getOSVersion() >= Build.VERSION_CODES.O
        ) {
            // Start the listener
            this.listener = listener

            // Start web vitals tracker code
            webView.evaluateJavascript(VITALS_SCRIPT, null)
        }
    }

    /**
     * The WebView calls bridge methods on its own background thread, so the listener receives
     * values off the main thread.
     */
    @JavascriptInterface
    override fun onCls(value: Double) {
        // listener stays null until startTracking passes its checks, so values that arrive earlier
        // are dropped.
        listener?.onCls(value)
    }

    @JavascriptInterface
    override fun onFid(value: Double) {
        listener?.onFid(value)
    }

    @JavascriptInterface
    override fun onLCP(value: Double) {
        listener?.onLCP(value)
    }

    /**
     * Receives the script's failure messages: a metric function missing after load, or the library
     * failing to load.
     */
    @JavascriptInterface
    fun onError(message: String) {
        IBGDiagnostics.reportNonFatalAndLog(Exception(message), message, "BELMETOR-APM")
    }

    /**
     * The script fetches web-vitals from a public CDN at runtime, so metrics need network access.
     * reportAllChanges makes each metric call back on every update, not only once.
     */
    companion object {
        /**
         * Script to load and launch web-vitals library, with error reporting for unsupported metrics.
         */
        private const val VITALS_SCRIPT = """(function() {

  var script = document.createElement('script');
  // pinned to version 4.0.0 for stability 
  script.src = 'https://unpkg.com/web-vitals@4.0.0/dist/web-vitals.iife.js';

  script.onload = function() {
    // IMPORTANT: Check *again* after our script loads, in case it overwrote or failed.
    if (window.webVitals) { // Does the webVitals object exist?

      // Check specifically for each function before calling it
      if (typeof window.webVitals.onCLS === 'function') {
        window.webVitals.onCLS(function(vital) { BelmetorVitals.onCls(vital.value); }, { reportAllChanges: true });
      } else {
        BelmetorVitals.onError('BelmetorVitals: webVitals.onCLS is not a function after script load.');
      }

      if (typeof window.webVitals.onFID === 'function') {
        window.webVitals.onFID(function(vital) { BelmetorVitals.onFid(vital.value); }, { reportAllChanges: true });
      } else {
        BelmetorVitals.onError('BelmetorVitals: webVitals.onFID is not a function after script load.'); // Log the specific error
      }

      if (typeof window.webVitals.onLCP === 'function') {
        window.webVitals.onLCP(function(vital) { BelmetorVitals.onLCP(vital.value); }, { reportAllChanges: true });
      } else {
        BelmetorVitals.onError('BelmetorVitals: webVitals.onLCP is not a function after script load.');
      }

    } else {
      BelmetorVitals.onError('BelmetorVitals: window.webVitals object not found after script load.');
    }
  };

  script.onerror = function() {
     // Handle case where the script *itself* fails to load (network error, etc)
     BelmetorVitals.onError('BelmetorVitals: Failed to load web-vitals script from unpkg.');
     
  };

  document.head.appendChild(script);
})();"""
    }
}
