// Stand-in for Google Play services base (com.google.android.gms.common.api.Result under its short name).
package dd;

import com.google.android.gms.common.api.Status;

public interface m {
    Status getStatus();
}
