// Stand-in for React Native's ReactInstanceManager (react-android): the React instance of the app's packages. It
// creates the modules (legacy packages' at start, TurboReactPackage modules when first asked for), tracks the current
// activity, passes activity results and new intents on, and calls modules' @ReactMethods as JavaScript would. There
// is no JavaScript engine.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private final Map<String, NativeModule> modules = new LinkedHashMap<>();
  private ReactApplicationContext currentReactContext;

  public ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = new ArrayList<>(packages);
  }

  public synchronized ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  /** Starts the instance once: makes the context and the modules that are created at start. */
  public synchronized ReactContext createReactContext() {
    if (currentReactContext != null) return currentReactContext;
    ReactApplicationContext context = new ReactApplicationContext(application);
    currentReactContext = context;
    for (ReactPackage reactPackage : packages) {
      if (reactPackage instanceof TurboReactPackage) {
        for (ReactModuleInfo info :
            ((TurboReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().values()) {
          if (info.needsEagerInit()) getNativeModule(info.name());
        }
      } else {
        for (NativeModule module : reactPackage.createNativeModules(context)) register(module);
      }
    }
    context.initializeWithInstance(this);
    return context;
  }

  /** The module JavaScript knows by this name, created on first use; null if no package has it. */
  public synchronized NativeModule getNativeModule(String name) {
    NativeModule module = modules.get(name);
    if (module != null || currentReactContext == null) return module;
    for (ReactPackage reactPackage : packages) {
      if (reactPackage instanceof TurboReactPackage
          && ((TurboReactPackage) reactPackage).getReactModuleInfoProvider().getReactModuleInfos().containsKey(name)) {
        module = ((TurboReactPackage) reactPackage).getModule(name, currentReactContext);
        if (module != null) {
          register(module);
          return module;
        }
      }
    }
    return null;
  }

  private void register(NativeModule module) {
    if (module instanceof BaseJavaModule) {
      ((BaseJavaModule) module)
          .setEventEmitterCallback(
              args ->
                  currentReactContext
                      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                      .emit((String) args[0], args.length > 1 ? args[1] : null));
    }
    // A second module with the same name replaces the first here; React Native throws unless the
    // new module allows overriding.
    modules.put(module.getName(), module);
    module.initialize();
  }

  /**
   * Calls a module's @ReactMethod as JavaScript would: numbers come as Double, objects as ReadableMap, arrays as
   * ReadableArray. Returns the promise handed to a method whose last parameter is a Promise, else null.
   */
  public PromiseImpl invokeNativeMethod(String moduleName, String methodName, Object... jsArgs) {
    NativeModule module = getNativeModule(moduleName);
    if (module == null) throw new IllegalArgumentException("No native module " + moduleName);
    Method method = findReactMethod(module.getClass(), methodName);
    if (method == null) throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    Class<?>[] types = method.getParameterTypes();
    boolean takesPromise = types.length > 0 && types[types.length - 1] == Promise.class;
    int jsCount = takesPromise ? types.length - 1 : types.length;
    if (jsArgs.length != jsCount) {
      throw new IllegalArgumentException(
          moduleName + "." + methodName + " got " + jsArgs.length + " arguments, expected " + jsCount);
    }
    Object[] args = new Object[types.length];
    for (int i = 0; i < jsCount; i++) args[i] = fromJavaScript(jsArgs[i], types[i]);
    PromiseImpl promise = takesPromise ? new PromiseImpl() : null;
    if (takesPromise) args[jsCount] = promise;
    try {
      method.setAccessible(true);
      // The method's return value is dropped, though React Native hands a blocking synchronous
      // method's result back to JavaScript.
      method.invoke(module, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) throw (RuntimeException) cause;
      if (cause instanceof Error) throw (Error) cause;
      throw new RuntimeException(cause);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return promise;
  }

  private static Method findReactMethod(Class<?> moduleClass, String methodName) {
    for (Method method : moduleClass.getMethods()) {
      if (!method.getName().equals(methodName)) continue;
      for (Class<?> c = moduleClass; c != null; c = c.getSuperclass()) {
        try {
          if (c.getDeclaredMethod(methodName, method.getParameterTypes()).isAnnotationPresent(ReactMethod.class)) {
            return method;
          }
        } catch (NoSuchMethodException ignored) {
          // not declared at this level
        }
      }
    }
    return null;
  }

  private static Object fromJavaScript(Object value, Class<?> type) {
    if (value instanceof Number) {
      Number number = (Number) value;
      if (type == int.class || type == Integer.class) return number.intValue();
      if (type == float.class || type == Float.class) return number.floatValue();
      // Long parameters are converted here, though React Native's bridge does not accept long
      // @ReactMethod parameters.
      if (type == long.class || type == Long.class) return number.longValue();
      return number.doubleValue();
    }
    if (value == null && type.isPrimitive()) {
      throw new IllegalArgumentException("null passed for a " + type + " argument");
    }
    return value;
  }

  public synchronized void onHostResume(Activity activity) {
    // The instance is started here if needed; React Native's onHostResume only records the
    // activity and resumes an existing context.
    createReactContext().onHostResume(activity);
  }

  /**
   * Empty in this stub, while React Native passes the pause to the context, whose lifecycle
   * listeners get onHostPause.
   */
  public synchronized void onHostPause(Activity activity) {}

  public synchronized void onHostDestroy(Activity activity) {
    if (currentReactContext != null) currentReactContext.onHostDestroy(activity);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    ReactContext context = getCurrentReactContext();
    if (context != null) context.onActivityResult(activity, requestCode, resultCode, data);
  }

  public void onNewIntent(Activity activity, Intent intent) {
    ReactContext context = getCurrentReactContext();
    // React Native also emits a VIEW intent's link to JavaScript here; this stub only passes the
    // intent to listeners.
    if (context != null) context.onNewIntent(activity, intent);
  }

  /** Ends the instance: every module is invalidated. */
  public synchronized void destroy() {
    for (NativeModule module : modules.values()) module.invalidate();
    modules.clear();
    if (currentReactContext != null) currentReactContext.destroy();
    currentReactContext = null;
  }
}
