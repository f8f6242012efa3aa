package app.events2;

/**
 * Empty abstract class; nothing is declared in its body.
 */
public abstract class EmptyMarkerF4 {
}
