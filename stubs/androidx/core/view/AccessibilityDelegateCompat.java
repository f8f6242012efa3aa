// Stand-in for androidx.core's AccessibilityDelegateCompat (AAR only): bridged to the platform delegate.
package androidx.core.view;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class AccessibilityDelegateCompat {
  private static final View.AccessibilityDelegate DEFAULT = new View.AccessibilityDelegate();

  /**
   * Only node-info setup is bridged; androidx's bridge forwards the other delegate callbacks too.
   */
  private final View.AccessibilityDelegate bridge =
      new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
          AccessibilityDelegateCompat.this.onInitializeAccessibilityNodeInfo(host, AccessibilityNodeInfoCompat.wrap(info));
        }
      };

  View.AccessibilityDelegate getBridge() {
    return bridge;
  }

  public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
    DEFAULT.onInitializeAccessibilityNodeInfo(host, info.unwrap());
  }
}
