// Stand-in for React Native's ReactSoftExceptionLogger (react-android): logs soft exceptions instead of throwing them.
package com.facebook.react.bridge;

import android.util.Log;

public class ReactSoftExceptionLogger {
  public static void logSoftException(String category, Throwable cause) {
    Log.e(category, "Soft exception", cause);
  }
}
