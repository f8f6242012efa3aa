/*
 * Abstract base class with a no-argument constructor and an int overload that ignores its argument
 * and chains to it.
 */
package app.events2;

public abstract class BaseComponent {
    public BaseComponent() {
    }

    public BaseComponent(int i) {
        this();
    }
}
