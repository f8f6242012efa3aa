// Stand-in for Google Play services base (OnConnectionFailedListener under its short name).
package ed;

public interface n {}
