// Stand-in for androidx.localbroadcastmanager's LocalBroadcastManager (AAR only): broadcasts within the process,
// delivered on the main thread to the receivers whose IntentFilter matches. One instance per application.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
  private static LocalBroadcastManager instance;

  private final Context appContext;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final List<Object[]> registrations = new ArrayList<>();

  private LocalBroadcastManager(Context context) {
    appContext = context;
  }

  public static synchronized LocalBroadcastManager getInstance(Context context) {
    // Unlike androidx, which keeps the first instance for the whole process, this stub makes a new
    // instance whenever the application context differs, and the old registrations are lost.
    if (instance == null || instance.appContext != context.getApplicationContext()) {
      instance = new LocalBroadcastManager(context.getApplicationContext());
    }
    return instance;
  }

  public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    synchronized (registrations) {
      registrations.add(new Object[] {receiver, filter});
    }
  }

  public void unregisterReceiver(BroadcastReceiver receiver) {
    synchronized (registrations) {
      registrations.removeIf(registration -> registration[0] == receiver);
    }
  }

  /** Queues the intent for every matching receiver; false if none matches. */
  public boolean sendBroadcast(Intent intent) {
    List<BroadcastReceiver> receivers = matching(intent);
    if (receivers.isEmpty()) return false;
    mainHandler.post(() -> deliver(receivers, intent));
    return true;
  }

  /** Delivers the intent to every matching receiver before returning. */
  public void sendBroadcastSync(Intent intent) {
    // Unlike androidx, which also delivers broadcasts already queued by sendBroadcast, this
    // delivers only the given intent.
    deliver(matching(intent), intent);
  }

  private List<BroadcastReceiver> matching(Intent intent) {
    String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
    List<BroadcastReceiver> receivers = new ArrayList<>();
    synchronized (registrations) {
      for (Object[] registration : registrations) {
        IntentFilter filter = (IntentFilter) registration[1];
        if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(), intent.getCategories(),
                "LocalBroadcastManager") >= 0) {
          receivers.add((BroadcastReceiver) registration[0]);
        }
      }
    }
    return receivers;
  }

  private void deliver(List<BroadcastReceiver> receivers, Intent intent) {
    for (BroadcastReceiver receiver : receivers) {
      receiver.onReceive(appContext, intent);
    }
  }
}
