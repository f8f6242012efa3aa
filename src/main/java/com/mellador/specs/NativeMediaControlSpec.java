/*
 * Contract for the "MediaControlModule" module: two void commands, play and pause, that take no
 * arguments and send no result back to JavaScript.
 */
package com.mellador.specs;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeMediaControlSpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * Must stay equal to the name the JavaScript side requests, since getName reports it.
   */
  public static final String NAME = "MediaControlModule";

  public NativeMediaControlSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void play();

  @ReactMethod
  public abstract void pause();
}
