// Stand-in for React Native's AssertionException (react-android).
package com.facebook.react.bridge;

public class AssertionException extends RuntimeException {
  public AssertionException(String detailMessage) {
    super(detailMessage);
  }
}
