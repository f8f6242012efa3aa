/*
 * Checks that the looper for an index is neither the next index's looper nor the main looper, and
 * that the fifth index handed out gives the first index's looper again.
 */
package app.decode

import android.os.Looper
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameDecoderPoolTest {
    @Test
    fun indexesShareFourDecoderThreadsInTurn() {
        val pool = FrameDecoderPool.getInstance()
        val first = pool.getLooper(pool.nextIndex())
        val second = pool.getLooper(pool.nextIndex())
        assertNotSame(first, second)
        assertNotSame(Looper.getMainLooper(), first)
        pool.nextIndex()
        pool.nextIndex()
        assertSame(first, pool.getLooper(pool.nextIndex()))
    }
}
