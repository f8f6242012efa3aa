/*
 * Robolectric test that a fragment placed in the app's MainActivity is tracked from the start. The
 * tracking delegate records it as the last seen view, and the session tracker gets attach and
 * resume steps for it. The repro steps proxy records its resume under the fragment's class name.
 * Fragment transactions and SDK callbacks run on the main looper, so the test idles the looper
 * after committing and polls with until while the steps arrive.
 */
package ai.belmetor.library.tracking

import ai.belmetor.library.internal.servicelocator.CoreServiceLocator
import ai.belmetor.library.model.UserStep
import ai.belmetor.library.sessionreplay.di.SessionReplayLocator
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mellador.MainApplication
import com.mellador.activity.MainActivity
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentStepsFromTheStartTest {

    /**
     * A minimal fragment whose simple class name, CartFragment, is the screen name the repro step
     * must carry.
     */
    class CartFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply { text = "Your cart" }
    }

    /**
     * Idles the main looper and reads, then returns the value once found accepts it or after 5
     * seconds. It returns rather than fails, so the caller's assertions decide the outcome.
     */
    private fun <T> until(read: () -> T, found: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = read()
            if (found(value) || System.currentTimeMillis() > deadline) return value
            Thread.sleep(20)
        }
    }

    @Test
    fun aFragmentPlacedInTheAppsActivityShowsAndBecomesAScreenStep() {
        RuntimeEnvironment.getApplication() as MainApplication
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // A generated id gives replace a container that exists in the activity's own view
        // hierarchy.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)

        val fragment = CartFragment()
        activity.supportFragmentManager.beginTransaction().replace(container.id, fragment).commit()
        // commit is asynchronous, and idling the looper runs the transaction and the fragment's
        // lifecycle callbacks.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(fragment, BelmetorInternalTrackingDelegate.getInstance().lastSeenView)

        val steps: List<UserStep> = until({ SessionReplayLocator.sessionTracker.getSteps() }) { s ->
            s.any { it.type == "FRAGMENT_RESUMED" }
        }
        // The step types serve as the assertion message, so a failure shows what was recorded.
        assertTrue(steps.map { it.type }.toString(), steps.any { it.type == "FRAGMENT_ATTACHED" })
        assertTrue(steps.map { it.type }.toString(), steps.any { it.type == "FRAGMENT_RESUMED" })

        val repro = until({ CoreServiceLocator.reproStepsProxy.fetch() }) { s ->
            s.any { it.stepType == "FRAGMENT_RESUMED" && it.screenName == "CartFragment" }
        }
        assertTrue(repro.map { "${it.stepType} ${it.screenName}" }.toString(),
            repro.any { it.stepType == "FRAGMENT_RESUMED" && it.screenName == "CartFragment" })

        // Runs the rest of the activity's lifecycle so the activity does not stay started after
        // the test.
        controller.pause().stop().destroy()
    }
}
