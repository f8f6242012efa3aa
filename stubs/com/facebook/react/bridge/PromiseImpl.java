// Stand-in for React Native's PromiseImpl (react-android): the promise the host hands to a @ReactMethod. With no
// JavaScript engine, it keeps its outcome for the caller; like a JavaScript promise it settles once.
package com.facebook.react.bridge;

import android.util.Log;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PromiseImpl implements Promise {
  private final CountDownLatch settled = new CountDownLatch(1);
  private volatile boolean rejected;
  private volatile Object value;
  private volatile String code;
  private volatile String message;
  private volatile Throwable throwable;

  @Override
  public void resolve(Object value) {
    settle(false, value, null, null, null);
  }

  @Override
  public void reject(String code, String message) {
    settle(true, null, code, message, null);
  }

  @Override
  public void reject(String code, String message, Throwable throwable) {
    settle(true, null, code, message, throwable);
  }

  private synchronized void settle(boolean rejected, Object value, String code, String message, Throwable throwable) {
    if (isSettled()) {
      Log.w("ReactNative", "Tried to settle a promise more than once");
      return;
    }
    this.rejected = rejected;
    this.value = value;
    this.code = code;
    this.message = message;
    this.throwable = throwable;
    settled.countDown();
  }

  public boolean isSettled() {
    return settled.getCount() == 0;
  }

  /** Waits up to timeoutMs for the promise to settle; true if it did. */
  public boolean await(long timeoutMs) throws InterruptedException {
    return settled.await(timeoutMs, TimeUnit.MILLISECONDS);
  }

  public boolean isRejected() {
    return rejected;
  }

  public Object getValue() {
    return value;
  }

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Throwable getThrowable() {
    return throwable;
  }
}
