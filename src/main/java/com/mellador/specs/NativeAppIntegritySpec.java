/*
 * Declares the JavaScript-callable contract for the native module registered as "AppIntegrity". A
 * concrete subclass supplies each operation, and every method takes a Promise that the
 * implementation settles to hand its result back.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.security.NoSuchAlgorithmException;

public abstract class NativeAppIntegritySpec extends ReactContextBaseJavaModule implements TurboModule {
  /**
   * getName returns this string and JavaScript looks the module up by it, so changing it breaks
   * that lookup.
   */
  public static final String NAME = "AppIntegrity";

  public NativeAppIntegritySpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void warmup(Promise promise);

  /**
   * Declares the checked NoSuchAlgorithmException, so an implementation may let a missing
   * cryptographic algorithm escape instead of rejecting the promise.
   */
  @ReactMethod
  public abstract void prepareIntegrityToken(String nonce, String cloudProjectNumber, Promise promise) throws NoSuchAlgorithmException;

  @ReactMethod
  public abstract void clearIOSKeyId(Promise promise);
}
