// Stand-in for androidx.core's ViewCompat (AAR only); on API 24+ each call is the platform's own.
package androidx.core.view;

import android.view.View;

public class ViewCompat {
  protected ViewCompat() {}

  public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
    if (listener == null) {
      view.setOnApplyWindowInsetsListener(null);
      return;
    }
    view.setOnApplyWindowInsetsListener(
        (v, insets) ->
            listener
                .onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets))
                .toWindowInsets());
  }

  public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
    // Leaves importantForAccessibility as is, where androidx raises auto to yes when setting a
    // delegate.
    view.setAccessibilityDelegate(delegate == null ? null : delegate.getBridge());
  }

  public static void setElevation(View view, float elevation) {
    view.setElevation(elevation);
  }

  public static void setTransitionName(View view, String transitionName) {
    view.setTransitionName(transitionName);
  }
}
