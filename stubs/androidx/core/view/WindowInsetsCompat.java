// Stand-in for androidx.core's WindowInsetsCompat (AAR only): wraps the platform WindowInsets (API 30+ types).
package androidx.core.view;

import android.view.WindowInsets;
import androidx.core.graphics.Insets;

public class WindowInsetsCompat {
  public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

  private final WindowInsets insets;

  private WindowInsetsCompat(WindowInsets insets) {
    this.insets = insets;
  }

  /**
   * Accepts null, while androidx rejects it at once.
   */
  public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
    return new WindowInsetsCompat(insets);
  }

  public WindowInsets toWindowInsets() {
    return insets;
  }

  public Insets getInsets(int typeMask) {
    return Insets.toCompatInsets(insets.getInsets(typeMask));
  }

  /** Inset type masks. */
  public static final class Type {
    private Type() {}

    public static int systemBars() {
      return WindowInsets.Type.systemBars();
    }

    public static int displayCutout() {
      return WindowInsets.Type.displayCutout();
    }

    public static int ime() {
      return WindowInsets.Type.ime();
    }
  }
}
