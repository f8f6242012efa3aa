// Stand-in for androidx.appcompat's AppCompatResources (AAR only).
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AppCompatResources {
  protected AppCompatResources() {}

  public static Drawable getDrawable(Context context, int resId) {
    return context.getDrawable(resId);
  }
}
