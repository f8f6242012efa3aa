// Stand-in for androidx.fragment's DialogFragment (AAR only).
package androidx.fragment.app;

public class DialogFragment extends Fragment {}
