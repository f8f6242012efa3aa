// Stand-in for the ConfigRepository of the library that app.provider wires (not served as a jar).
package repository;

public interface ConfigRepository {
}
