// Stand-in for Google Play services base (ClientSettings under its short name).
package fd;

public final class e {}
