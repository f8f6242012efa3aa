// Stand-in for androidx.appcompat's AppCompatSpinner (AAR only): the platform Spinner.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class AppCompatSpinner extends Spinner {
  public AppCompatSpinner(Context context) {
    super(context);
  }

  public AppCompatSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
