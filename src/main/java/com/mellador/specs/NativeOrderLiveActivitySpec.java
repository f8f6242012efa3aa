/*
 * Contract for the "OrderLiveActivity" module. It lists, creates, updates and ends activities and
 * looks up an app group path. Each operation answers through a Promise. Activities are passed as
 * maps of attributes or state and are identified by string ids.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeOrderLiveActivitySpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "OrderLiveActivity";

  public NativeOrderLiveActivitySpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getLiveActivities(Promise promise);

  @ReactMethod
  public abstract void createLiveActivity(ReadableMap attributes, Promise promise);

  @ReactMethod
  public abstract void updateActivity(ReadableMap state, String activityId, Promise promise);

  /**
   * timeout is a boxed Double, so JavaScript may pass null, unlike the primitive double parameters
   * used elsewhere.
   */
  @ReactMethod
  public abstract void endLiveActivity(String id, Double timeout, Promise promise);

  @ReactMethod
  public abstract void getAppGroupsPath(String appGroup, Promise promise);
}
