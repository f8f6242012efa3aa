// Stand-in for React Native's ReactApplication (react-android): the Application that owns the React host.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
