/*
 * Checks how the shared JobManager handles a job that needs a dependency and always throws. The
 * dependency refuses on its first check and accepts on its second. The job, built with
 * applyDefaults(1), then runs twice, and its last error reaches the handler given to
 * submitWithErrorHandler.
 */
package app.jobs

import com.mellador.MainApplication
import java.util.Collections
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JobManagerTest {
    @Test
    fun jobWaitsForItsDependencyRetriesAndFailsOverToItsErrorHandler() = runBlocking {
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        val manager = JobManager.sharedInstance
        manager.isEnabled = true
        val steps = Collections.synchronizedList(mutableListOf<String>())
        // The counter makes the dependency answer false once and true from then on.
        var checks = 0
        manager.addDependency(object : Dependency {
            override val identifier = "test_dependency"
            override suspend fun check(contextProps: Map<String, Any>?): Boolean {
                steps.add("check")
                return ++checks > 1
            }
        })
        val failure = CompletableDeferred<Throwable>()
        val job = JobOptions.DependencyBuilder()
            .setTag("failing job")
            .applyDefaults(1)
            .addRequirement(JobOptions.DependencyRequirement("test_dependency"))
            .configure { steps.add("run"); error("boom") }
            .build()
        try {
            manager.submitWithErrorHandler(job) { failure.complete(it) }
            assertEquals("boom", withTimeout(30_000) { failure.await() }.message)
            // The recorded order is two checks before the first run, then a second run with no new
            // check.
            assertEquals(listOf("check", "check", "run", "run"), steps)
        } finally {
            // The manager is shared, so it is disabled again even when an assertion fails.
            manager.isEnabled = false
        }
    }
}
