// Stand-in for React Native's ReactViewGroup (react-android) under its short name.
package com.facebook.react.views.view;

import android.content.Context;
import android.view.ViewGroup;

public class g extends ViewGroup {
  public g(Context context) {
    super(context);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {}
}
