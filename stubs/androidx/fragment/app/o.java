// Stand-in for androidx.fragment's DialogFragment under its shrunk name (o, a1 = getDialog); DialogFragment is the one implementation.
package androidx.fragment.app;

import android.app.Dialog;

public abstract class o extends Fragment {
    public abstract Dialog a1();
}
