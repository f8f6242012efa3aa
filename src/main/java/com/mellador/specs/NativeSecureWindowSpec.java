/*
 * Contract for the "SecureWindow" module. enable and disable take no arguments, and
 * suppressOverlay takes an opacity. None of them returns a result to JavaScript.
 */
package com.mellador.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeSecureWindowSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "SecureWindow";

  public NativeSecureWindowSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void enable();

  @ReactMethod
  public abstract void disable();

  /**
   * opacity arrives as a double, and this signature does not check its range.
   */
  @ReactMethod
  public abstract void suppressOverlay(double opacity);
}
