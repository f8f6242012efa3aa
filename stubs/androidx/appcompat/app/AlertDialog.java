// Stand-in for androidx.appcompat's AlertDialog (AAR only): the platform AlertDialog with its builder.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Extends the platform AlertDialog, while appcompat's AlertDialog extends AppCompatDialog, so the
 * two types do not mix.
 */
public class AlertDialog extends android.app.AlertDialog {
  protected AlertDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  public static class Builder {
    private final Context context;
    private final int themeResId;
    private CharSequence title;
    private CharSequence message;
    private View view;
    private boolean cancelable = true;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public Builder(Context context) {
      this(context, 0);
    }

    public Builder(Context context, int themeResId) {
      this.context = context;
      this.themeResId = themeResId;
    }

    public Context getContext() {
      return context;
    }

    public Builder setTitle(CharSequence title) {
      this.title = title;
      return this;
    }

    public Builder setMessage(CharSequence message) {
      this.message = message;
      return this;
    }

    public Builder setView(View view) {
      this.view = view;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
      positiveText = text;
      positiveListener = listener;
      return this;
    }

    public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
      negativeText = text;
      negativeListener = listener;
      return this;
    }

    /**
     * Only title, message, view, cancelable and two buttons carry over; appcompat's builder also
     * takes items, icons and a neutral button.
     */
    public AlertDialog create() {
      AlertDialog dialog = new AlertDialog(context, themeResId);
      if (title != null) dialog.setTitle(title);
      if (message != null) dialog.setMessage(message);
      if (view != null) dialog.setView(view);
      if (positiveText != null) dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
      if (negativeText != null) dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
      dialog.setCancelable(cancelable);
      return dialog;
    }

    public AlertDialog show() {
      AlertDialog dialog = create();
      dialog.show();
      return dialog;
    }
  }
}
