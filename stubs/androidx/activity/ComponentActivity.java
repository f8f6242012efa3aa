// Stand-in for androidx.activity's ComponentActivity (AAR only): the base of the androidx activity chain.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {}
