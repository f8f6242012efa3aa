// Stand-in for androidx.core's DrawableCompat (AAR only); on API 24+ each call is the platform's own.
package androidx.core.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public final class DrawableCompat {
  private DrawableCompat() {}

  public static void setTint(Drawable drawable, int tint) {
    drawable.setTint(tint);
  }

  public static void setTintList(Drawable drawable, ColorStateList tint) {
    drawable.setTintList(tint);
  }

  public static Drawable wrap(Drawable drawable) {
    return drawable;
  }
}
