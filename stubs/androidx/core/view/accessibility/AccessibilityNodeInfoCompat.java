// Stand-in for androidx.core's AccessibilityNodeInfoCompat.
package androidx.core.view.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {
  private final AccessibilityNodeInfo info;

  private AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
    this.info = info;
  }

  public static AccessibilityNodeInfoCompat wrap(AccessibilityNodeInfo info) {
    return new AccessibilityNodeInfoCompat(info);
  }

  public AccessibilityNodeInfo unwrap() {
    return info;
  }

  public void addAction(AccessibilityActionCompat action) {
    info.addAction(action.action);
  }

  public static class AccessibilityActionCompat {
    final AccessibilityNodeInfo.AccessibilityAction action;

    public AccessibilityActionCompat(int actionId, CharSequence label) {
      action = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
    }
  }
}
