// Stand-in for React Native's WritableNativeArray (react-android); with no native side it is held in memory.
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {}
