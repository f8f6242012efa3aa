// Stand-in for androidx.appcompat's AppCompatResources under its short name (b = getDrawable).
package K;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;

public class a_2 extends AppCompatResources {
  public static Drawable b(Context context, int resId) {
    return getDrawable(context, resId);
  }
}
