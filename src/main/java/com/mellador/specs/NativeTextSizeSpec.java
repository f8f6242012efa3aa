/*
 * Contract for the "TextSize" module. Every method answers through a Promise. The methods measure
 * text from a params map, compute heights, and list or resolve fonts by family name or by specs.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeTextSizeSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "TextSize";

  public NativeTextSizeSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * measure and flatHeights take a ReadableMap, so the expected keys are fixed by the
   * implementation and its JavaScript caller, not by this signature.
   */
  @ReactMethod
  public abstract void measure(ReadableMap params, Promise promise);

  @ReactMethod
  public abstract void flatHeights(ReadableMap params, Promise promise);

  @ReactMethod
  public abstract void fontFamilyNames(Promise promise);

  @ReactMethod
  public abstract void fontFromSpecs(ReadableMap fontSpecs, Promise promise);

  @ReactMethod
  public abstract void specsForTextStyles(Promise promise);

  @ReactMethod
  public abstract void fontNamesForFamilyName(String fontFamilyName, Promise promise);
}
