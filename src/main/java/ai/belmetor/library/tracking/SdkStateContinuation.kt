package ai.belmetor.library.tracking

import androidx.fragment.app.FragmentManager

/**
 * A screen that can hold fragments: it gives its fragment manager and one set of fragment
 * lifecycle callbacks, kept so that the same instance is registered and unregistered.
 */
internal abstract class SdkStateContinuation(private val manager: FragmentManager?) : FragmentHost {
    @get:JvmName("lazyCallbacks")
    private val callbacks: FragmentManager.FragmentLifecycleCallbacks by lazy {
        FragmentLifecycleCallbacks(this)
    }

    override fun getFragmentManager(): FragmentManager? = manager

    override fun getCallbacks(): FragmentManager.FragmentLifecycleCallbacks? = callbacks
}
