// Stand-in for androidx.core's AccessibilityNodeInfoCompat under its short name (b = addAction, a = AccessibilityActionCompat).
package Y1;

import android.view.accessibility.AccessibilityNodeInfo;

public class u {
  private final AccessibilityNodeInfo info;

  private u(AccessibilityNodeInfo info) {
    this.info = info;
  }

  public static u wrap(AccessibilityNodeInfo info) {
    return new u(info);
  }

  public AccessibilityNodeInfo unwrap() {
    return info;
  }

  public void b(a action) {
    info.addAction(action.action);
  }

  public static class a {
    final AccessibilityNodeInfo.AccessibilityAction action;

    public a(int actionId, CharSequence label) {
      action = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
    }
  }
}
