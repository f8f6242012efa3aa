// Stand-in for React Native's JavaOnlyArray (react-android): an in-memory ReadableArray/WritableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike React Native's JavaOnlyArray, equals and hashCode are not overridden, so two arrays with
 * the same contents compare unequal.
 */
public class JavaOnlyArray implements WritableArray {
  private final List<Object> backingList = new ArrayList<>();

  public static JavaOnlyArray of(Object... values) {
    JavaOnlyArray array = new JavaOnlyArray();
    array.backingList.addAll(Arrays.asList(values));
    return array;
  }

  @Override public int size() { return backingList.size(); }
  @Override public boolean isNull(int index) { return backingList.get(index) == null; }
  @Override public String getString(int index) { return (String) backingList.get(index); }
  @Override public double getDouble(int index) { return ((Number) backingList.get(index)).doubleValue(); }
  @Override public int getInt(int index) { return ((Number) backingList.get(index)).intValue(); }
  @Override public boolean getBoolean(int index) { return (Boolean) backingList.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) backingList.get(index); }
  @Override public ReadableArray getArray(int index) { return (ReadableArray) backingList.get(index); }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object value : backingList) {
      if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
      else if (value instanceof ReadableArray) value = ((ReadableArray) value).toArrayList();
      result.add(value);
    }
    return result;
  }

  @Override public void pushString(String value) { backingList.add(value); }
  @Override public void pushInt(int value) { backingList.add(value); }
  @Override public void pushDouble(double value) { backingList.add(value); }
  @Override public void pushBoolean(boolean value) { backingList.add(value); }
  @Override public void pushNull() { backingList.add(null); }
  @Override public void pushMap(ReadableMap value) { backingList.add(value); }
  @Override public void pushArray(ReadableArray value) { backingList.add(value); }

  @Override
  public String toString() {
    return backingList.toString();
  }
}
