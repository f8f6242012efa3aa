/*
 * Contract for the "CheckPay" module. checkPay takes arrays of platform secrets and products plus
 * a zip code and answers through a Promise. addApplePayCard returns nothing.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import org.json.JSONException;

public abstract class NativeCheckPaySpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "CheckPay";

  public NativeCheckPaySpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Declares JSONException, so an implementation may let a JSON failure escape instead of
   * rejecting the promise.
   */
  @ReactMethod
  public abstract void checkPay(ReadableArray paymentPlatformSecrets, ReadableArray products, String zipcode, Promise promise) throws JSONException;

  @ReactMethod
  public abstract void addApplePayCard();
}
