/*
 * Contract for the module registered as "ForterModule". getForterToken delivers its value through
 * a Promise, and locationUpdates passes a location map one way.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeForterSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "ForterModule";

  public NativeForterSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * The token comes back through the Promise rather than as a return value, since bridge methods
   * here return void.
   */
  @ReactMethod
  public abstract void getForterToken(Promise promise);

  /** Forter Location */
  @ReactMethod
  public abstract void locationUpdates(ReadableMap location);
}
