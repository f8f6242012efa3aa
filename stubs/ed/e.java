// Stand-in for Google Play services base (ConnectionCallbacks under its short name).
package ed;

public interface e {}
