/*
 * Contract for the "RNMBXLocationModule" module. JavaScript calls start, stop and the tuning
 * setters, and reads the last known location through a Promise. Implementations push updates back
 * with emitOnLocationUpdate, which sends them under a fixed event name.
 */
package com.quarizo.rnmbx;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeRNMBXLocationModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNMBXLocationModule";

  public NativeRNMBXLocationModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getLastKnownLocation(Promise promise);

  /**
   * Distance, interval, throttle and heading values all arrive as doubles, and their units are
   * left to the implementation.
   */
  @ReactMethod
  public abstract void setMinDisplacement(double distanceFilter);

  @ReactMethod
  public abstract void start(double fastestInterval);

  @ReactMethod
  public abstract void stop();

  @ReactMethod
  public abstract void setLocationEventThrottle(double throttle);

  @ReactMethod
  public abstract void setRequestsAlwaysUse(boolean always);

  @ReactMethod
  public abstract void simulateHeading(double magHeading, double accuracy);

  /**
   * Final so subclasses cannot change the event name. It hands "onLocationUpdate" and the location
   * map to the emitter callback that the base module holds.
   */
  protected final void emitOnLocationUpdate(ReadableMap location) {
    mEventEmitterCallback.invoke("onLocationUpdate", location);
  }
}
