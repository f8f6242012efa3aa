// Stand-in for RxAndroid's AndroidSchedulers (short name il.a_2): a() is mainThread().
package il;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class a_2 {
    private static final Scheduler MAIN = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    public static Scheduler a() {
        return MAIN;
    }
}
