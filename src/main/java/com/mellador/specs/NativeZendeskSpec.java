/*
 * Contract for the "ZendeskModule" module. Two identity setters take a token, or an email and a
 * name. Two navigation calls open help content. getArticleNameById returns a name through a
 * Promise, and it is the only method that reports back to JavaScript.
 */
package com.mellador.specs;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeZendeskSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "ZendeskModule";

  public NativeZendeskSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Both identity setters are void, so JavaScript cannot tell whether an identity was applied.
   */
  @ReactMethod
  public abstract void setIdentity(String sdkToken);

  @ReactMethod
  public abstract void setAnonymousIdentity(String email, String name);

  /** Open a specified help center article directly. */
  @ReactMethod
  public abstract void gotoArticleDetail(String articleId);

  /** Open Zendesk help center. */
  @ReactMethod
  public abstract void gotoHelpCenter(ReadableMap options);

  /** Get Zendesk help center article name. */
  @ReactMethod
  public abstract void getArticleNameById(String articleId, Promise promise);
}
