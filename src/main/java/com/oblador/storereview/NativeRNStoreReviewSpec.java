/*
 * Contract for the "RNStoreReview" module, with a single void requestReview call. JavaScript gets
 * no result from it and cannot learn what happened.
 */
package com.oblador.storereview;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeRNStoreReviewSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNStoreReview";

  public NativeRNStoreReviewSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void requestReview();
}
