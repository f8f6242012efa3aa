/*
 * A final ReactViewGroup subclass that adds no behavior and exists only to give these views a
 * distinct type.
 */
package com.quarizo.rnmbx.components.annotation;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;

public final class AnnotationViewGroup extends ReactViewGroup {
  public AnnotationViewGroup(Context context) {
    super(context);
  }
}
