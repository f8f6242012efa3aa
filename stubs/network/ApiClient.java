// Stand-in for the API client of the library that app.provider wires (not served as a jar).
package network;

public interface ApiClient {
}
