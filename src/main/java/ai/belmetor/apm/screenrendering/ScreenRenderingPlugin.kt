/*
 * Connects the screen-rendering feature to the APM plugin lifecycle by forwarding some hooks to
 * the manager from ScreenRenderingServiceLocator. A V3 session start, an explicit start and a
 * resume each ask it to start the feature asynchronously, and stopping asks it to cache renderings
 * asynchronously. When the locator returns null these calls do nothing; the other hooks are empty.
 */
package ai.belmetor.apm.screenrendering

import ai.belmetor.apm.screenrendering.di.ScreenRenderingServiceLocator
import ai.belmetor.apm.util.plugin.ApmPlugin
import ai.belmetor.library.core.eventbus.coreeventbus.IBGSdkCoreEvent

import android.content.Context

internal class ScreenRenderingPlugin : ApmPlugin {
    override fun onInit(context: Context) {}

    override fun onStart() {}

    override fun onStop() {
        ScreenRenderingServiceLocator.getManager()?.cacheRenderingsAsync()
    }

    override fun onContextAttached(context: Context) {}

    override fun onSdkEvent(event: IBGSdkCoreEvent) {
        // Every other SDK core event is ignored.
        if (event is IBGSdkCoreEvent.V3Session.V3SessionStarted) {
            ScreenRenderingServiceLocator.getManager()?.startFeatureAsync()
        }
    }

    override fun startScreenRendering() {
        ScreenRenderingServiceLocator.getManager()?.startFeatureAsync()
    }

    override fun onResume() {
        ScreenRenderingServiceLocator.getManager()?.startFeatureAsync()
    }

    override fun onDestroy() {}
}
