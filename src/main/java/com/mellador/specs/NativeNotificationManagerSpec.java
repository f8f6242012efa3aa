/*
 * Contract for the "NotificationManager" module, covering a badge count, remote notification
 * setup, delivered notifications and a logo download for a restaurant id. Only getBadge,
 * getInitialNotification and getDeliveredNotifications answer through a Promise. Every other
 * method is one-way.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeNotificationManagerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "NotificationManager";

  public NativeNotificationManagerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * badge and decrement arrive as doubles, the bridge's number type, so the implementation decides
   * how to turn them into whole counts.
   */
  @ReactMethod
  public abstract void setBadge(double badge);

  @ReactMethod
  public abstract void getBadge(Promise promise);

  @ReactMethod
  public abstract void clearBadge();

  @ReactMethod
  public abstract void decrementBadge(double decrement);

  @ReactMethod
  public abstract void setUpRemoteNotifications();

  /**
   * The parameter is named resolve, but it is an ordinary Promise that can also be rejected.
   */
  @ReactMethod
  public abstract void getInitialNotification(Promise resolve);

  @ReactMethod
  public abstract void getDeliveredNotifications(Promise promise);

  @ReactMethod
  public abstract void removeAllDeliveredNotifications();

  @ReactMethod
  public abstract void removeDeliveredNotification(String notificationIdentifier);

  @ReactMethod
  public abstract void downloadRestaurantSmallLogo(String restaurantId);
}
