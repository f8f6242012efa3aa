/*
 * Contract for the "BraintreeManager" module. Every operation except setDefaultPublishableKey
 * reports through a Promise, so callers get results asynchronously. The concrete subclass decides
 * what each call does with the tokens and order maps it receives.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeBraintreeManagerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "BraintreeManager";

  public NativeBraintreeManagerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Returns void with no Promise, so JavaScript cannot learn whether the key was accepted.
   */
  @ReactMethod
  public abstract void setDefaultPublishableKey(String publishableKey);

  @ReactMethod
  public abstract void begin(String payPalClientToken, ReadableMap orderDetails, Promise promise);

  @ReactMethod
  public abstract void startThreeDS(ReadableMap orderDetails, Promise promise);

  /**
   * Card fields, month and year included, arrive as plain strings, so any parsing or validation is
   * up to the implementation.
   */
  @ReactMethod
  public abstract void createCard(String number, String month, String year, String cvv, String postalCode, Promise promise);

  @ReactMethod
  public abstract void getDeviceData(Promise promise);

  @ReactMethod
  public abstract void openPaymentSetup(Promise promise);
}
