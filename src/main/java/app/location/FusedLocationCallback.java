/*
 * Binder interface for the status-result and completion callbacks of the fused location service.
 */
package app.location;

import android.os.IInterface;

public interface FusedLocationCallback extends IInterface {
     void onStatusResult(StatusResult status);

      void onCompleted();
}
