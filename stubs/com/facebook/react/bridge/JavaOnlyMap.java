// Stand-in for React Native's JavaOnlyMap (react-android): an in-memory ReadableMap/WritableMap.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike React Native's JavaOnlyMap, equals and hashCode are not overridden, so equal contents
 * compare unequal.
 */
public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> backingMap = new LinkedHashMap<>();

  /** Builds a map from alternating keys and values, as JavaScript's object literal would. */
  public static JavaOnlyMap of(Object... keysAndValues) {
    JavaOnlyMap map = new JavaOnlyMap();
    // A trailing key without a value is silently dropped here, while React Native's JavaOnlyMap
    // throws for an odd count.
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      map.backingMap.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  @Override public boolean hasKey(String name) { return backingMap.containsKey(name); }
  @Override public boolean isNull(String name) { return backingMap.get(name) == null; }
  @Override public String getString(String name) { return (String) backingMap.get(name); }
  @Override public double getDouble(String name) { return ((Number) backingMap.get(name)).doubleValue(); }
  @Override public int getInt(String name) { return ((Number) backingMap.get(name)).intValue(); }
  @Override public boolean getBoolean(String name) { return (Boolean) backingMap.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) backingMap.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) backingMap.get(name); }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> entry : backingMap.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
      else if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
      result.put(entry.getKey(), value);
    }
    return result;
  }

  @Override public void putString(String key, String value) { backingMap.put(key, value); }
  @Override public void putInt(String key, int value) { backingMap.put(key, value); }
  @Override public void putDouble(String key, double value) { backingMap.put(key, value); }
  @Override public void putBoolean(String key, boolean value) { backingMap.put(key, value); }
  @Override public void putNull(String key) { backingMap.put(key, null); }
  @Override public void putMap(String key, ReadableMap value) { backingMap.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { backingMap.put(key, value); }

  @Override
  public String toString() {
    return backingMap.toString();
  }
}
