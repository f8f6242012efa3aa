// Stand-in for React Native's WritableNativeMap (react-android); with no native side it is held in memory.
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {}
