/*
 * Contract for the "GooglePayManager" module, which has one operation. begin takes a client token,
 * order details and a total price and settles a Promise with the outcome.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeGooglePayManagerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "GooglePayManager";

  public NativeGooglePayManagerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * totalPrice is a String rather than a number, so the implementation receives the exact text
   * JavaScript sent, with no double rounding.
   */
  @ReactMethod
  public abstract void begin(String clientToken, ReadableMap orderDetails, String totalPrice, Promise promise);
}
