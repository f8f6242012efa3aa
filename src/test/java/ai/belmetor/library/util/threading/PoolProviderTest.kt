/*
 * Exercises the SDK's thread pools: ordered IO tasks that share a key, the returnable
 * shared-preferences executor, a named single-thread queue, and a networking executor that is
 * cached by name until it is closed.
 */
package ai.belmetor.library.util.threading

import ai.belmetor.library.apichecker.ReturnableRunnable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PoolProviderTest {

    @Test
    fun orderedTasksOfOneKeyRunInTurnEvenWhenOneFails() {
        val ran = Collections.synchronizedList(mutableListOf<Int>())
        for (i in 0 until 20) {
            PoolProvider.postOrderedIOTask("key") {
                // Earlier tasks sleep longer (20 ms for the first, 1 ms for the last), so tasks
                // run in parallel would add themselves to the list out of order.
                Thread.sleep((20 - i).toLong())
                ran.add(i)
                if (i == 5) throw IllegalStateException("task 5 fails")
            }
        }
        // Queued under the same key, this task runs after all twenty, so its list shows their
        // order. Task 5's exception must not stop tasks 6 to 19.
        val last = PoolProvider.submitOrderedIOTask("key") { ran.toList() }
        assertEquals((0 until 20).toList(), last.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun returnableExecutorHandsBackValuesAndNullOnFailure() {
        val executor = PoolProvider.getSharedPrefExecutor()
        assertEquals(4, executor.executeAndGet(ReturnableRunnable<Int> { 2 + 2 }))
        assertNull(executor.executeAndGet(ReturnableRunnable<Int> { throw IllegalStateException("fails") }))
        // A task that waits on its own executor runs in place instead of waiting forever.
        assertEquals("inner", executor.executeAndGet(ReturnableRunnable { executor.executeAndGet(ReturnableRunnable { "inner" }) }))
    }

    @Test
    fun queuedExecutorGoesOnAfterAFailingTask() {
        val executor = PoolProvider.getSingleThreadExecutor("test-queue")
        val done = CountDownLatch(1)
        // An Error, not only an Exception, is thrown here. The latch shows that the next task
        // still runs on the same queue.
        executor.execute { throw OutOfMemoryError("test") }
        executor.execute { done.countDown() }
        assertEquals(true, done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun networkingExecutorIsSharedUntilReleased() {
        val first = PoolProvider.getNetworkingSingleThreadExecutorService("TEST")
        assertSame(first, PoolProvider.getNetworkingSingleThreadExecutorService("TEST"))
        (first as AutoCloseable).close()
        assertNotSame(first, PoolProvider.getNetworkingSingleThreadExecutorService("TEST"))
    }
}
