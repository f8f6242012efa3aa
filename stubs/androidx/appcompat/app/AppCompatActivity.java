// Stand-in for androidx.appcompat's AppCompatActivity (AAR only).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {}
