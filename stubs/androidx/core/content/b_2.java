// Stand-in for androidx.core's ContextCompat under its short name (a = checkSelfPermission).
package androidx.core.content;

import android.content.Context;

public class b_2 extends ContextCompat {
  public static int a(Context context, String permission) {
    return checkSelfPermission(context, permission);
  }
}
