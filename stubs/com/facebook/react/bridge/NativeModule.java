// Stand-in for React Native's NativeModule (react-android): a native module that JavaScript finds by its name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void initialize();

  void invalidate();
}
