// Stand-in for androidx.activity's ComponentActivity (AAR only): the base of the androidx activity chain, with result launchers and a lifecycle.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class ComponentActivity extends Activity implements LifecycleOwner {
  private Lifecycle.State state = Lifecycle.State.INITIALIZED;
  private final Lifecycle lifecycle =
      new Lifecycle() {
        @Override
        public State getCurrentState() {
          return state;
        }
      };
  private final SparseArray<Registration<?, ?>> registrations = new SparseArray<>();

  /**
   * No lifecycle check here; androidx throws IllegalStateException when this is called once the
   * activity is STARTED.
   */
  public <I, O> ActivityResultLauncher<I> registerForActivityResult(
      ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
    // Codes count down from 0xfff0, so the second registration gets 0xffef; androidx draws random
    // codes from its registry instead.
    int requestCode = 0xfff0 - registrations.size();
    registrations.put(requestCode, new Registration<>(contract, callback));
    return new ActivityResultLauncher<I>() {
      @Override
      public void launch(I input) {
        startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
      }
    };
  }

  @Override
  public Lifecycle getLifecycle() {
    return lifecycle;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    state = Lifecycle.State.CREATED;
  }

  @Override
  protected void onStart() {
    super.onStart();
    state = Lifecycle.State.STARTED;
  }

  @Override
  protected void onResume() {
    super.onResume();
    state = Lifecycle.State.RESUMED;
  }

  @Override
  protected void onPause() {
    state = Lifecycle.State.STARTED;
    super.onPause();
  }

  @Override
  protected void onStop() {
    state = Lifecycle.State.CREATED;
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    state = Lifecycle.State.DESTROYED;
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Registration<?, ?> registration = registrations.get(requestCode);
    if (registration != null) {
      registration.dispatch(resultCode, data);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private static final class Registration<I, O> {
    final ActivityResultContract<I, O> contract;
    final ActivityResultCallback<O> callback;

    Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
      this.contract = contract;
      this.callback = callback;
    }

    void dispatch(int resultCode, Intent data) {
      callback.onActivityResult(contract.parseResult(resultCode, data));
    }
  }
}
