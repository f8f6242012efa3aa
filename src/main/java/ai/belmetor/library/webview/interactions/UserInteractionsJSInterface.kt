/*
 * Bridges a WebView page's JavaScript to the SDK's user-step tracking. getInteractionScript
 * returns a self-contained script that listens for taps, long presses, swipes, scrolls and history
 * navigation, then calls back into this object through the JavaScript name it was registered
 * under. handleUserStep and handleNavigation turn those calls into SDK records, and handleError
 * reports bridge problems. Both record-building paths label the step with the host view name from
 * currentViewNameProvider combined with the page title. The script only works after this object
 * has been registered on the WebView.
 */
package ai.belmetor.library.webview.interactions

import ai.belmetor.library.diagnostics.IBGDiagnostics
import ai.belmetor.library.model.UserStep
import ai.belmetor.library.tracking.UserStepsTracker
import ai.belmetor.library.usersteps.UserStepsMessageGenerator
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import ai.belmetor.library.visualusersteps.ReproStepsCaptor

import android.webkit.JavascriptInterface

/**
 * The view-name provider is invoked afresh on every bridge call, so each step carries the host
 * view name current when the call arrives, not when this object was built.
 */
internal class UserInteractionsJSInterface(
    private val reproStepsCaptor: ReproStepsCaptor,
    private val trackingStepsProvider: UserStepsTracker,
    private val currentViewNameProvider: () -> String,
) {
    companion object {
        /**
         * The script looks for window.UserStepsTracker and calls handleUserStep, handleNavigation
         * and handleError on it, so the bridge has to be registered under this exact name for
         * steps to arrive.
         */
        internal const val JS_INTERFACE_NAME = "UserStepsTracker"

        /**
         * The script guards itself with window.__belmetor_user_steps_tracker, so injecting it
         * again does not add listeners twice. A repeat run only completes navigation tracking if
         * the bridge has appeared since the first run. Scroll steps are throttled to one per 500
         * ms. For example, with a scroll at 0 ms and another at 200 ms, the first is sent at once
         * and the second waits on a timer until 500 ms, and any scrolls in between are dropped.
         * Elements are named by data-testid, then by "#id", then by tag name. Before calling
         * native code, every send checks that the bridge function exists.
         */
        @Suppress("ktlint:standard:max-line-length")
        fun getInteractionScript(): String =
            """
(function() {
  // Idempotency guard - if tracker exists, just complete pending setup
  if (window.__belmetor_user_steps_tracker) {
    var tracker = window.__belmetor_user_steps_tracker;
    if (!tracker._navigationSetup && window.UserStepsTracker) {
      tracker.setupNavigationTracking();
      tracker._navigationSetup = true;
    }
    return;
  }

  class WebViewUserStepsTracker {
    constructor() {
      // ===== Configurable thresholds =====
      this.longPressThreshold = 600; // ms
      this.swipeMinDistance = 30; // px
      this.scrollThrottleInterval = 500; // ms

      // ===== Internal mutable state =====
      this._touchStartData = null;

      // Navigation dedup state
      this._navId = 0;
      this._navTimer = null;

      // ===== Initialize listeners =====
      this._navigationSetup = false;
      this.registerInteractionListeners();

      if (window.UserStepsTracker) {
        this.setupNavigationTracking();
        this._navigationSetup = true;
      }
    }

    // =====================
    // Interaction listeners
    // =====================

    registerInteractionListeners() {
      document.addEventListener('click', (e) => this.handleTap('TAP', e), { capture: true, passive: true });

      document.addEventListener('touchstart', (e) => this.onTouchStart(e), { capture: true, passive: true });
      document.addEventListener('touchmove', (e) => this.onTouchMove(e), { capture: true, passive: true });
      document.addEventListener('touchend', (e) => this.onTouchEnd(e), { capture: true, passive: true });

      window.addEventListener(
        'scroll',
        this.throttle(() => {
          const timestamp = Date.now();
          this.sendStep('SCROLL', 'WINDOW', timestamp, {
            x: window.scrollX,
            y: window.scrollY,
          });
        }, this.scrollThrottleInterval),
        { capture: true, passive: true },
      );
    }

    handleTap(stepType, event) {
      const timestamp = Date.now();
      this.sendStep(stepType, this.getElementName(event.target), timestamp, {
        x: event.clientX,
        y: event.clientY,
      });
    }

    onTouchStart(e) {
      if (e.touches.length !== 1) return;
      const touch = e.touches[0];
    
      const startData = {
        x: touch.clientX,
        y: touch.clientY,
        time: Date.now(),
        target: e.target,
      };
    
      const longPressTimer = setTimeout(() => {
        this.sendStep('LONG_PRESS', this.getElementName(startData.target), startData.time, {
          x: startData.x,
          y: startData.y,
        });
      }, this.longPressThreshold);
    
      this._touchStartData = {
        ...startData,
        longPressTimer,
      };
    }
    
    onTouchMove(e) {
      if (!this._touchStartData) return;
      if (e.touches.length === 0) return;

      const touch = e.touches[0];
      const dx = touch.clientX - this._touchStartData.x;
      const dy = touch.clientY - this._touchStartData.y;
      const distance = Math.hypot(dx, dy);

      if (distance > 10 && this._touchStartData.longPressTimer) {
        clearTimeout(this._touchStartData.longPressTimer);
        this._touchStartData.longPressTimer = null;
      }
    }

    onTouchEnd(e) {
      if (!this._touchStartData) return;
      if (e.changedTouches.length === 0) return;

      if (this._touchStartData.longPressTimer) {
        clearTimeout(this._touchStartData.longPressTimer);
        this._touchStartData.longPressTimer = null;
      }

      const touchEndTime = Date.now();
      const touch = e.changedTouches[0];
      const dx = touch.clientX - this._touchStartData.x;
      const dy = touch.clientY - this._touchStartData.y;
      const distance = Math.hypot(dx, dy);
      const duration = touchEndTime - this._touchStartData.time;

      if (distance > this.swipeMinDistance && duration < 1000) {
        this.sendStep('SWIPE', this.getElementName(this._touchStartData.target), touchEndTime, {
          x: touch.clientX,
          y: touch.clientY,
        });
      }

      this._touchStartData = null;
    }

    // ==========================
    // Navigation (DEDUPED)
    // ==========================

    scheduleNavigation() {
      const navId = ++this._navId;

      if (this._navTimer) {
        clearTimeout(this._navTimer);
      }

      this._navTimer = setTimeout(() => {
        if (navId === this._navId) {
          this.sendNavigation();
        }
      }, 150);
    }

    setupNavigationTracking() {
      const schedule = () => this.scheduleNavigation();

      // Initial navigation
      schedule();

      const wrapHistoryFn = (fnName) => {
        const original = history[fnName];
        history[fnName] = (...args) => {
          const result = original.apply(history, args);
          schedule();
          return result;
        };
      };

      wrapHistoryFn('pushState');
      wrapHistoryFn('replaceState');

      window.addEventListener('popstate', schedule);
    }

    // =====================
    // Utilities
    // =====================

    throttle(fn, interval) {
      let lastCall = 0;
      let timeoutId = null;

      return (...args) => {
        const now = Date.now();
        const remaining = interval - (now - lastCall);

        if (remaining <= 0) {
          if (timeoutId) {
            clearTimeout(timeoutId);
            timeoutId = null;
          }
          lastCall = now;
          fn.apply(this, args);
        } else if (!timeoutId) {
          timeoutId = setTimeout(() => {
            lastCall = Date.now();
            timeoutId = null;
            fn.apply(this, args);
          }, remaining);
        }
      };
    }

    getElementName(el) {
      if (!el) return 'UNKNOWN';
      if (el.dataset && el.dataset.testid) return el.dataset.testid;
      if (el.id) return `#${'$'}{el.id}`;
      return el.tagName;
    }

    sendStep(stepType, elementName, timestamp, position = null, title = document.title || null) {
      if (!this.checkNativeInterfaceFunction('handleUserStep')) return;

      window.UserStepsTracker.handleUserStep(stepType, elementName, timestamp, title);
    }

    sendNavigation(title = document.title || null) {
      if (!this.checkNativeInterfaceFunction('handleNavigation')) return;

      window.UserStepsTracker.handleNavigation(title);
    }

    checkNativeInterfaceFunction(functionName) {
      if (!window.UserStepsTracker) {
        console.warn('Belmetor-WebView: Native interface (UserStepsTracker) not available');
        return false;
      }

      if (typeof window.UserStepsTracker[functionName] === 'function') return true;

      let message = `Belmetor-WebView: Function (${'$'}{functionName}) not available in native interface (UserStepsTracker)`;

      if (typeof window.UserStepsTracker.handleError !== 'function') {
        console.warn(message);
        return false;
      }

      window.UserStepsTracker.handleError(message);
      return false;
    }
  }

  if (document.readyState === 'complete') {
    window.__belmetor_user_steps_tracker = new WebViewUserStepsTracker();
  } else {
    window.addEventListener('load', () => {
      if (window.__belmetor_user_steps_tracker) return;
      window.__belmetor_user_steps_tracker = new WebViewUserStepsTracker();
    });
  }
})();
"""
    }

    /**
     * The screen label keeps only the text before the first dot of the view name. For example,
     * "HomeActivity.WebFragment" with a null title gives "HomeActivity - WebviewNameUndefined". A
     * name without a dot is kept whole.
     */
    private fun screenName(webpageTitle: String?): String {
        val title: String = webpageTitle ?: "WebviewNameUndefined"
        val currentViewName = this.currentViewNameProvider.invoke()
        val className = currentViewName.split('.').first()
        return "$className - $title"
    }

    /**
     * Unlike screenName, this keeps the full view name, so the same inputs give
     * "HomeActivity.WebFragment - WebviewNameUndefined".
     */
    private fun viewName(webpageTitle: String?): String {
        val title: String = webpageTitle ?: "WebviewNameUndefined"
        val currentViewName = this.currentViewNameProvider.invoke()
        return "$currentViewName - $title"
    }

    /**
     * The script calls this when the bridge object lacks one of the functions it expects. The
     * message becomes the text of a synthetic Exception so it can be reported as non-fatal.
     */
    @JavascriptInterface
    @Suppress("unused")
    fun handleError(message: String) {
        IBGDiagnostics.reportNonFatalAndLog(Exception(message), message, "Belmetor-WebView")
    }

    /**
     * The script debounces navigation. Each pushState, replaceState or popstate bumps a counter
     * and restarts a 150 ms timer, and only the latest timer calls here. A pushState followed by a
     * replaceState 20 ms later therefore yields one call, 150 ms after the second.
     */
    @JavascriptInterface
    @Suppress("unused")
    fun handleNavigation(title: String?) {
        // Navigation goes only to the visual repro steps, not to the steps tracker. The screen
        // label is passed first and the full view label second.
        runCatching {
            this.reproStepsCaptor.addVisualUserStep("WEB_VIEW_NAVIGATION", screenName(title), viewName(title), null, 0)
        }.runOrLogAndReport("Failed to handle navigation from WebView: ", tag = "Belmetor-WebView")
    }

    /**
     * The script sends a TAP for each click. It sends a LONG_PRESS when a single finger stays down
     * 600 ms without moving more than 10 px, stamped with the start time. It sends a SWIPE when
     * the finger ends more than 30 px away within 1000 ms, stamped with the end time. A 40 px move
     * over 300 ms is a swipe, while a 40 px move over 1200 ms sends nothing.
     */
    @JavascriptInterface
    @Suppress("unused")
    fun handleUserStep(type: String, elementName: String, timestamp: Long, title: String?) {
        runCatching {
            val currentScreen = screenName(title)
            val currentView = viewName(title)

            // The same step is recorded twice: once as a UserStep for the tracker with a generated
            // message, and once below as a visual repro step. Both use the full view label here.
            UserStep().apply {
                this.timeStamp = timestamp
                this.type = type
                this.logSource = 0
                message = UserStepsMessageGenerator.generateUserActionStepMessage(type, elementName, null, null, currentView)
                args = UserStep.Args(this.type, null, elementName, currentView)
            }.also(this.trackingStepsProvider::trackStep)

            // The repro step uses the shortened screen label and the element name, whereas the
            // tracker record above used the full view label.
            this.reproStepsCaptor.addVisualUserStep(type, currentScreen, elementName, null, 0)
        }.runOrLogAndReport("Failed to handle user step from WebView: ", tag = "Belmetor-WebView")
    }
}
