// Stand-in for React Native's ReactModuleInfo (react-android): what a package tells the host about one module.
package com.facebook.react.module.model;

public class ReactModuleInfo {
  private final String name;
  private final boolean needsEagerInit;

  public ReactModuleInfo(
      String name,
      String className,
      boolean canOverrideExistingModule,
      boolean needsEagerInit,
      boolean isCxxModule,
      boolean isTurboModule) {
    this.name = name;
    this.needsEagerInit = needsEagerInit;
  }

  public String name() {
    return name;
  }

  public boolean needsEagerInit() {
    return needsEagerInit;
  }
}
