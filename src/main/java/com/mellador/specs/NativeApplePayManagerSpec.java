/*
 * Abstract bridge contract for the module exposed to JavaScript as "ApplePayManager". begin,
 * openPaymentSetup and the two canMakePayments checks answer through a Promise. completePayment,
 * abort and the listener pair return nothing to the caller. addListener and removeListeners follow
 * React Native's event-emitter convention of tracking subscriptions by event name and count.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeApplePayManagerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "ApplePayManager";

  public NativeApplePayManagerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void begin(String paymentIntentId, ReadableMap orderDetails, Promise promise);

  /**
   * completePayment and abort have no Promise, so from JavaScript they are fire-and-forget with no
   * confirmation.
   */
  @ReactMethod
  public abstract void completePayment(ReadableMap paymentResult, boolean success);

  @ReactMethod
  public abstract void abort();

  @ReactMethod
  public abstract void openPaymentSetup(Promise promise);

  @ReactMethod
  public abstract void canMakePayments(Promise promise);

  @ReactMethod
  public abstract void canMakePaymentsWithActiveCard(Promise promise);

  @ReactMethod
  public abstract void addListener(String eventName);

  /**
   * count arrives as a double because JavaScript numbers cross the bridge as doubles.
   */
  @ReactMethod
  public abstract void removeListeners(double count);
}
