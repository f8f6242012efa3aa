// Stand-in for the CacheClient of the library that app.provider wires (not served as a jar).
package repository;

public interface CacheClient {
}
