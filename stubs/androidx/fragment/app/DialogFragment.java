// Stand-in for androidx.fragment's DialogFragment (AAR only): a fragment whose view goes in a dialog of its own, shown
// while the fragment is started; cancelling the dialog removes the fragment.
package androidx.fragment.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment {
    private Dialog dialog;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    @Override
    View performCreateView(ViewGroup container) {
        dialog = onCreateDialog(null);
        dialog.setOnCancelListener(d -> {
            if (fragmentManager != null && added) fragmentManager.beginTransaction().remove(this).commit();
        });
        View view = onCreateView(dialog.getLayoutInflater(), null, null);
        if (view != null) dialog.setContentView(view);
        return view;
    }

    @Override
    void performStart() {
        super.performStart();
        dialog.show();
    }

    @Override
    void performStop() {
        dialog.hide();
        super.performStop();
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        dialog.setOnCancelListener(null);
        dialog.dismiss();
        dialog = null;
    }
}
