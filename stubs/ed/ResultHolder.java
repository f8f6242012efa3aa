// Stand-in for Google Play services base (BaseImplementation.ResultHolder): receives the status of a call.
package ed;

import com.google.android.gms.common.api.Status;

public interface ResultHolder {
    void setResult(Status status);
}
