/*
 * Contract for the "SmsUtil" module. startListener and reStartListener settle a Promise, while
 * removeListener is one-way and gives JavaScript no confirmation.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeSmsUtilSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName reports this value, and the JavaScript side must request exactly this string.
   */
  public static final String NAME = "SmsUtil";

  public NativeSmsUtilSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void startListener(Promise promise);

  @ReactMethod
  public abstract void reStartListener(Promise promise);

  @ReactMethod
  public abstract void removeListener();
}
