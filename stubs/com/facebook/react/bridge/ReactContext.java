// Stand-in for React Native's ReactContext (react-android): the app context of a React instance, with the current
// activity, the activity-event listeners and the JavaScript modules. With no JavaScript engine, the device event
// emitter hands each event to the listeners added with addDeviceEventListener, as JavaScript's DeviceEventEmitter does.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final Map<String, List<Callback>> deviceEventListeners = new ConcurrentHashMap<>();
  private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
      (eventName, data) -> {
        List<Callback> listeners = deviceEventListeners.get(eventName);
        if (listeners != null) {
          for (Callback listener : listeners) {
            listener.invoke(data);
          }
        }
      };
  private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
  private volatile ReactInstanceManager instance;

  public ReactContext(Context base) {
    super(base);
  }

  /** Called by the host once the instance's modules are registered. */
  public void initializeWithInstance(ReactInstanceManager instance) {
    this.instance = instance;
  }

  /** Called by the host when the instance is destroyed. */
  public void destroy() {
    instance = null;
  }

  public boolean hasActiveCatalystInstance() {
    return instance != null;
  }

  public NativeModule getNativeModule(String moduleName) {
    ReactInstanceManager active = instance;
    return active == null ? null : active.getNativeModule(moduleName);
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      return (T) deviceEventEmitter;
    }
    throw new IllegalArgumentException("No JavaScript engine runs " + jsInterface.getName());
  }

  /** JavaScript's DeviceEventEmitter.addListener: the listener gets each event's data. */
  public void addDeviceEventListener(String eventName, Callback listener) {
    deviceEventListeners.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void removeActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.remove(listener);
  }

  public Activity getCurrentActivity() {
    return currentActivity.get();
  }

  public boolean hasCurrentActivity() {
    return currentActivity.get() != null;
  }

  public void onHostResume(Activity activity) {
    currentActivity = new WeakReference<>(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (currentActivity.get() == activity) {
      currentActivity = new WeakReference<>(null);
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Activity activity, Intent intent) {
    currentActivity = new WeakReference<>(activity);
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onNewIntent(intent);
    }
  }
}
