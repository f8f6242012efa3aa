// Stand-in for androidx.appcompat's ListPopupWindow (AAR only): the platform ListPopupWindow.
package androidx.appcompat.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {
  public ListPopupWindow(Context context) {
    super(context);
  }
}
