// Stand-in for ShortcutBadger (me.leolin:ShortcutBadger, AAR only). It sends the launcher badge broadcast that
// ShortcutBadger's default badger sends.
package me.leolin.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class ShortcutBadger {
  private ShortcutBadger() {}

  /** Shows count on the app's launcher icon; false if there is no launcher activity to badge. */
  public static boolean applyCount(Context context, int count) {
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    ComponentName component = launch == null ? null : launch.getComponent();
    if (component == null) {
      Log.e("ShortcutBadger", "Unable to execute badge: no launcher activity");
      return false;
    }
    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
    intent.putExtra("badge_count", count);
    intent.putExtra("badge_count_package_name", component.getPackageName());
    intent.putExtra("badge_count_class_name", component.getClassName());
    context.sendBroadcast(intent);
    return true;
  }

  public static boolean removeCount(Context context) {
    return applyCount(context, 0);
  }
}
