/*
 * Produces view snapshots keyed by motion event ID. It reuses a cached ViewBitmapRendering until
 * that rendering's type-specific rules call for a new one. For each new capture it decides masking
 * from the view's name and the privacy mask level. It also owns the bitmap pool and the PixelCopy
 * thread that renderings borrow through obtainBitmap, bitmapPool and copyThread.
 */
package session.replay

import android.graphics.Bitmap
import android.os.HandlerThread
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cache.SizedLruCache
import com.amplitude.android.sessionreplay.config.MaskLevel
import com.amplitude.android.sessionreplay.config.PrivacyConfig

class ViewSnapshotter(
    var privacyConfig: PrivacyConfig,
    private val logger: ForwardingLogger,
) {
    /**
     * Sized with 1000 entries keyed by motion event ID; an entry that is not a ViewBitmapRendering
     * is never reused and gets overwritten.
     */
    internal val snapshotCache = SizedLruCache<Int, SnapshotRenderer>(1000)

    val bitmapPool: BitmapPool by lazy(MemoryCacheFactory)

    private val maskChecker = TextInputChecker

    /**
     * Started at construction so renderings can build a Handler on its looper for PixelCopy
     * callbacks.
     */
    val copyThread = HandlerThread("PixelCopyThread").also { it.start() }

    @JvmField
    val deferredSupplier = lazy<MutableMap<Int, Int>> {
        emptyMap<Int, Int>().toMutableMap()
    }

    fun snapshotView(
        viewToSnapshot: View,
        motionEventId: Int,
        viewName: String?,
    ): ViewBitmapRendering {
        val cached = snapshotCache[motionEventId]
        val cachedRenderer = cached as? ViewBitmapRendering
        // Starts as the sensitive-view check; when no rendering is cached its value does not
        // matter, since a new one is always made.
        var resnapshot = maskChecker.isSensitiveView(viewToSnapshot)
        // reuse the cached rendering unless it is due for a new snapshot
        cachedRenderer?.let {
            when (it.renderType) {
                RenderType.VIEW_GROUP -> {
                    // resnapshot only if the check passes AND older than throttle
                    resnapshot =
                        resnapshot &&
                        (System.currentTimeMillis() - it.createdAt) > it.throttleMillis
                }
                RenderType.TEXTURE_VIEW -> {
                    // resnapshot whenever the check passes
                }
                RenderType.SURFACE_VIEW, RenderType.BASIC_VIEW -> {
                    val millis = System.currentTimeMillis()

                    // These types ignore the sensitivity check and refresh purely by age: a
                    // rendering made 800 ms ago is reused, while one made 1200 ms ago is replaced.
                    resnapshot = (millis - cachedRenderer.createdAt) > 1000
                }
                null -> {
                    // A rendering that captured nothing is reused for this ID without ever being
                    // replaced.
                    resnapshot = false
                }
            }
            if (!resnapshot) {
                return cachedRenderer
            }
        }

        // Tag names override the privacy level: amp-unmask never masks and amp-mask always does.
        val shouldMask =
            when (viewName) {
                "amp-unmask" -> {
                    false
                }

                "amp-mask" -> {
                    true
                }

                else -> {
                    when (privacyConfig.maskLevel) {
                        MaskLevel.LIGHT -> {
                            isSensitiveInput(viewToSnapshot)
                        }

                        MaskLevel.MEDIUM -> {
                            isSensitiveInput(viewToSnapshot) || viewToSnapshot is EditText
                        }

                        MaskLevel.CONSERVATIVE -> {
                            // EditText extends TextView, so this level masks every text view,
                            // inputs included.
                            isSensitiveInput(viewToSnapshot) || viewToSnapshot is EditText || viewToSnapshot is TextView
                        }

                        null -> {
                            // With no mask level set, only the tag names can turn masking on.
                            false
                        }
                    }
                }
            }

        val bitmapRendering =
            ViewBitmapRendering(
                viewToSnapshot,
                logger,
                shouldMask,
                viewCache = this,
            )
        // Replaces any earlier rendering stored for this ID.
        snapshotCache.put(motionEventId, bitmapRendering)

        return bitmapRendering
    }

    fun obtainBitmap(
        width: Int,
        height: Int,
    ): Bitmap {
        val pool = bitmapPool
        // The take-and-remove happens under the pool's lock, so two callers locking it cannot
        // receive the same bitmap.
        synchronized(pool) {
            // Bitmaps are grouped by exact size; a missing group is created empty, and an empty
            // group leads to a new ARGB_8888 bitmap being allocated.
            val bitmaps = pool.bitmapsBySize.getOrPut(BitmapPool.sizeKey(width, height)) { LinkedHashSet() }
            val bitmap = bitmaps.firstOrNull()
            if (bitmap != null) {
                bitmaps.remove(bitmap)
            }
            return bitmap ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
    }

    private fun isSensitiveInput(view: View): Boolean = maskChecker.isSensitiveView(view)

    fun shutdown() {
        // Messages already due on the copy thread are handled before its looper stops.
        copyThread.quitSafely()
    }
}
