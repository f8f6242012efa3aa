// Stand-in for the clock of the library that app.provider wires (not served as a jar).
package clock;

public interface TimeProvider {
}
