/*
 * Contract for the "BrazeManager" module, with two one-way calls that pass a session token or a
 * phone string to the implementation and return nothing to JavaScript.
 */
package com.mellador.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeBrazeManagerSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * JavaScript finds the module by this name, so it must match the name requested there.
   */
  public static final String NAME = "BrazeManager";

  public NativeBrazeManagerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void setSessionToken(String sessionToken);

  @ReactMethod
  public abstract void addPhoneAlias(String phone);
}
