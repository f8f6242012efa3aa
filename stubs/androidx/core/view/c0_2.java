// Stand-in for androidx.core's ViewCompat under its short name (u0 = setElevation).
package androidx.core.view;

import android.view.View;

public class c0_2 extends ViewCompat {
  public static void u0(View view, float elevation) {
    setElevation(view, elevation);
  }
}
