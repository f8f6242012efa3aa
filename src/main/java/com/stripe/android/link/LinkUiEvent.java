/*
 * Defines an event type with two singleton variants. Each variant can only be reached through its
 * INSTANCE field, because its constructor is private.
 */
package com.stripe.android.link;

public interface LinkUiEvent {
  static final class BackPressed implements LinkUiEvent {
    public static final BackPressed INSTANCE = new BackPressed();
    private BackPressed() {}

    @Override
    public String toString() {
      return "BackPressed";
    }

    @Override
    public int hashCode() {
      // Returns a fixed constant. Since equals treats every BackPressed as equal, this keeps
      // hashCode consistent with it.
      return 1016226302;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      // Equality is decided by type alone, so any two BackPressed objects compare equal.
      if (!(other instanceof BackPressed)) return false;
      return true;
    }
  }

  static final class LogoutClicked implements LinkUiEvent {
    public static final LogoutClicked INSTANCE = new LogoutClicked();
    private LogoutClicked() {}

    @Override
    public String toString() {
      return "LogoutClicked";
    }

    @Override
    public int hashCode() {
      // Same scheme as BackPressed: a fixed value, which matches an equals that compares by type
      // only.
      return 1839375168;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof LogoutClicked)) return false;
      return true;
    }
  }
}
