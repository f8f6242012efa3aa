// Stand-in for androidx.lifecycle's Lifecycle (AAR only): the current state of an owner.
package androidx.lifecycle;

public abstract class Lifecycle {
  public abstract State getCurrentState();

  public enum State {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED;

    public boolean isAtLeast(State state) {
      return compareTo(state) >= 0;
    }
  }
}
