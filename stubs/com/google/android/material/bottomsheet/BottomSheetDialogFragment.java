// Stand-in for Material Components' BottomSheetDialogFragment: the type only.
package com.google.android.material.bottomsheet;

import androidx.fragment.app.DialogFragment;

public class BottomSheetDialogFragment extends DialogFragment {}
