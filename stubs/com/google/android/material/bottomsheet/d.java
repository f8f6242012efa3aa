// Stand-in for Material Components' BottomSheetDialogFragment under its shrunk name (d): the type only.
package com.google.android.material.bottomsheet;

import androidx.fragment.app.DialogFragment;

public class d extends DialogFragment {}
