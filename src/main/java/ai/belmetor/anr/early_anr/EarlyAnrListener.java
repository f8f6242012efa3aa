/*
 * Callback that receives a context and a list of long values when early ANRs are detected.
 */
package ai.belmetor.anr.early_anr;

import android.content.Context;

import java.util.List;

public interface EarlyAnrListener {

    void onEarlyAnrsDetected(Context context, List<Long> earlyEarlyAnrMetas);

}
