/*
 * Contract for the "StripeManager" module. begin, checkPay, openPaymentSetup, startThreeDS and
 * createCard answer through a Promise, while completePayment and addApplePayCard are one-way.
 * begin and startThreeDS both take a payment intent client secret.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeStripeManagerSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "StripeManager";

  public NativeStripeManagerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void begin(String paymentIntentClientSecret, ReadableMap orderDetails, Promise promise);

  /**
   * Returns nothing, so JavaScript gets no confirmation that the result was handled.
   */
  @ReactMethod
  public abstract void completePayment(ReadableMap paymentResult, boolean success);

  @ReactMethod
  public abstract void checkPay(Promise promise);

  @ReactMethod
  public abstract void addApplePayCard();

  @ReactMethod
  public abstract void openPaymentSetup(Promise promise);

  @ReactMethod
  public abstract void startThreeDS(String paymentIntentClientSecret, Promise promise);

  /**
   * Arguments map by position, so the parameter names here do not affect JavaScript callers. All
   * card fields arrive as strings.
   */
  @ReactMethod
  public abstract void createCard(String cardNumber, String mounth, String year, String cvc, String nameOnCard, Promise promise);
}
