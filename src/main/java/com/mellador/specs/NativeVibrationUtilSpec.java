/*
 * Contract for the "VibrationUtil" module, which has a single one-way call.
 */
package com.mellador.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeVibrationUtilSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "VibrationUtil";

  public NativeVibrationUtilSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * duration arrives as a double because JavaScript numbers cross the bridge that way. Any unit or
   * rounding is left to the implementation.
   */
  @ReactMethod
  public abstract void vibration(double duration);
}
