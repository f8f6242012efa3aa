// Stand-in for React Native's DeviceEventManagerModule (react-android): holds the device event emitter interface.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  /** JavaScript's DeviceEventEmitter, reached through ReactContext.getJSModule. */
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
