// Stand-in for React Native's Promise (react-android): the promise a @ReactMethod settles for its JavaScript caller.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, String message, Throwable throwable);
}
