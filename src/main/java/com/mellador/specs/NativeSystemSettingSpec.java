/*
 * Contract for the "SystemSetting" module. setVolume and openAppSystemSettings are one-way, and
 * getVolume reports the volume for a named stream through a Promise.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeSystemSettingSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "SystemSetting";

  public NativeSystemSettingSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * volume arrives as a double, and options is a map whose keys the implementation reads. Neither
   * is checked here.
   */
  @ReactMethod
  public abstract void setVolume(double volume, ReadableMap options);

  @ReactMethod
  public abstract void getVolume(String stream, Promise promise);

  @ReactMethod
  public abstract void openAppSystemSettings();
}
