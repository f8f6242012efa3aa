// Stand-in for React Native's ViewManager (react-android): the type of a package's view managers.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {}
