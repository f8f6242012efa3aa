// Stand-in for React Native's BaseJavaModule (react-android): the base of Java native modules.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
  /** Emits the module's codegen events to JavaScript; the host sets it when it creates the module. */
  protected Callback mEventEmitterCallback;

  @Override
  public void initialize() {}

  @Override
  public void invalidate() {
    onCatalystInstanceDestroy();
  }

  /** Called when the React instance goes away. */
  @Deprecated
  public void onCatalystInstanceDestroy() {}

  public void setEventEmitterCallback(Callback eventEmitterCallback) {
    mEventEmitterCallback = eventEmitterCallback;
  }
}
