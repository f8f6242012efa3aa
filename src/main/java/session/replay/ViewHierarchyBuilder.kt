/*
 * Turns an Android view tree into a tree of ViewNode records for session replay, walking it level
 * by level: processNext takes a holder from the front of a queue, captureNode builds its node,
 * links it under the parent node and returns child holders made by createNode, and those go to the
 * back of the queue. Each View instance keeps a stable id in viewCache's map, keyed by identity
 * hash and removed on detach. WebViews and FlutterViews also get a bridge or recorder, stored in
 * the matching manager's pendingEvents map under the node id. ViewGroups skip children that fall
 * outside the computed visible bounds, and leaf views get a bitmap snapshot.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package session.replay

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.Owner
import androidx.core.view.children
import androidx.webkit.WebViewFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Read fresh on every access from the shared lazy value. When false, createNode never looks for
 * Compose roots.
 */
private val lazyInstance: Boolean
    get() = LazyInstances.lazyInstance.value as Boolean

/**
 * Gates the FlutterView branch in captureNode, together with an exact class-name match.
 */
private val isFlutterAvailable: Boolean
    get() = SurfaceViewTypes.viewSurfaceLazy.value as Boolean

/**
 * Reflective method used to get a Compose LayoutNode root when casting to Owner yields none. It
 * can be null, and then the fallback returns nothing.
 */
private val getRootViewFun: java.lang.reflect.Method?
    get() = LazyRegistry.secondLazy.value as java.lang.reflect.Method?

@Suppress("UNCHECKED_CAST")
private val emptyCallback: Pair<ViewNode?, List<ReplayCallback>>
    get() = EmptyStateHolder.emptyState as Pair<ViewNode?, List<ReplayCallback>>

/**
 * Shares mutable state with other code: the id map in viewCache and the pendingEvents maps of both
 * managers, which captureNode reads and writes.
 */
internal class ViewHierarchyBuilder(
    private val logger: ForwardingLogger,
    private val viewCache: ViewSnapshotter,
    private val webViewManager: WebViewManager,
    private val flutterViewManager: ReplayEventProcessor,
    private val webViewCaptureEnabled: Boolean,
) {
    /**
     * Captures the next queued view, queues its children and returns its node. Compose nodes
     * are not walked, so they and invisible views give null.
     */
    internal fun processNext(queue: ArrayDeque<ReplayCallback>): ViewNode? {
        // The queue must not be empty, since removeFirst throws NoSuchElementException on an empty
        // deque.
        val item = queue.removeFirst() as? ViewBoundsNode ?: return null
        val (node, children) = captureNode(item)
        // Appending children at the tail keeps the order breadth-first, so every node of one depth
        // is captured before any node of the next.
        queue.addAll(children)
        return node
    }

    // Wraps a child view in a queue holder. It returns null only when a Compose view's root cannot
    // be found, and callers drop that child.
    internal fun createNode(
        view: View,
        parentNode: ViewNode,
        bounds: Rect?,
    ): ReplayCallback? {
        return if (!lazyInstance) {
            ViewBoundsNode(view, parentNode, bounds)
        } else {
            // The test is a substring match on the runtime class name, so any class whose name
            // contains this text takes the Compose path.
            if (view.javaClass.name.contains("AndroidComposeView")) {
                // A safe cast, so a matching view that is not an Owner leaves root null and falls
                // through to reflection.
                val composeView = view as? Owner
                var root: LayoutNode? = composeView?.root
                // fall back to reflection when the root isn't reachable through Owner
                if (root == null) {
                    logger.debugLazy(OwnerNotFoundLog)
                    // Reflection is skipped when the method is unavailable, and a result that is
                    // not a LayoutNode also leaves root null.
                    val result = getRootViewFun?.invoke(view)
                    root = result as? LayoutNode
                }
                root?.let {
                    // The Compose root is tagged with the parent's nodeId as its owner id and
                    // starts at zero offset.
                    LayoutNodeBox(
                        owner = it,
                        parentNode = parentNode,
                        ownerId = parentNode.nodeId,
                        offset = Offset.Zero,
                    )
                } ?: run {
                    logger.debugLazy(ComposeRootNullMessage(view))
                    // Returns from createNode itself, not only from run, so the caller gets null
                    // and no holder is queued.
                    return null
                }
            } else {
                ViewBoundsNode(view, parentNode, bounds)
            }
        }
    }

    internal fun captureNode(node: ViewBoundsNode): Pair<ViewNode?, List<ReplayCallback>> {
        // check if view is visible
        if (!node.view.isVisible()) {
            // An invisible view gets the shared empty pair. No node is appended to the parent, and
            // none of its subtree is visited.
            logger.debugLazy(InvisibleViewLog(node))
            return emptyCallback
        }
        val view = node.view
        val parentNode = node.parentNode
        val viewLocation = IntArray(2)
        // Only the root view, whose parent is not a View, is offset by its screen position. Every
        // other view keeps (0,0) here, so its left and top stay relative to its parent. For
        // example, a root at screen (0,63) with top 0 gets top 63, while a child with top 10 gets
        // 10.
        if (view.parent !is View) {
            view.getLocationOnScreen(viewLocation)
        }

        // Keying by identity hash lets the same View instance keep the same node id across
        // snapshots.
        val identityHashCode = System.identityHashCode(view)
        val id =
            viewCache.deferredSupplier.value[identityHashCode] ?: run {
                // If the view is not attached, the new id is used for this node but removed from
                // the map at once, because no detach listener will ever clear it.
                val newId = NodeIdGenerator.nextId()
                viewCache.deferredSupplier.value[identityHashCode] = newId
                if (!view.isAttachedToWindow) {
                    viewCache.deferredSupplier.value.remove(identityHashCode)
                    // restart id numbering once no ids remain
                    if (viewCache.deferredSupplier.value.isEmpty()) {
                        // Once the map holds no ids, the shared counter is set back to 10.
                        NodeIdGenerator.counter.value.set(10)
                    }
                } else {
                    // For attached views, the listener is given the view, the cache and the new
                    // id, so the entry can be handled when the view detaches.
                    view.addOnAttachStateChangeListener(DetachRemover(view, viewCache, newId))
                }
                newId
            }

        // Capture bounds.
        val matrix = view.matrix
        // An identity matrix is stored as null. Otherwise the matrix is copied, so later changes
        // to the view's matrix do not alter the recorded node.
        val matrixChanged =
            if (matrix.isIdentity) {
                null
            } else {
                Matrix(matrix)
            }

        // set the masking infos from the parent if the child is a TextureView or SurfaceView
        var maskingAlt = parentNode?.alt
        // The branch order sets precedence: an amp-mask tag beats amp-unmask, and a Texture or
        // SurfaceView defaults to masked only when neither tag is present and the parent's alt is
        // null. A SurfaceView under a parent marked amp-unmask therefore stays unmasked.
        when {
            view.hasPrivacyTag("amp-mask") -> maskingAlt = "amp-mask"
            view.hasPrivacyTag("amp-unmask") -> maskingAlt = "amp-unmask"
            view is TextureView || view is SurfaceView -> {
                if (maskingAlt == null) {
                    maskingAlt = "amp-mask"
                }
            }
        }

        @Suppress("UnsafeThirdPartyFunctionCall")
        val docNode =
            when {
                // WebView positions and sizes are converted from pixels by dividing by density.
                // For example, left 300 at density 2.0 becomes 150. Unlike other views, no screen
                // offset is added.
                view is WebView -> {
                    val scale = view.context.resources.displayMetrics.density

                    @Suppress("UnsafeThirdPartyFunctionCall")
                    ViewNode(
                        nodeId = id,
                        name = view.javaClass.name,
                        isBlocked = view.hasPrivacyTag("amp-block"),
                        type = "iframe",
                        left = (view.left / scale).toInt(),
                        top = (view.top / scale).toInt(),
                        z = view.z,
                        width = (view.width / scale).toInt(),
                        height = (view.height / scale).toInt(),
                        transform = matrixChanged,
                        alt = maskingAlt,
                        clipChildren = false,
                        scale = scale,
                        opacity = view.alpha,
                    )
                }

                else -> {
                    // Other views stay in pixels, include the root's screen offset, and record
                    // scroll so the replay can position content.
                    @Suppress("UnsafeThirdPartyFunctionCall")
                    ViewNode(
                        nodeId = id,
                        name = view.javaClass.name,
                        isBlocked = view.hasPrivacyTag("amp-block"),
                        type = "div",
                        left = viewLocation[0] + view.left,
                        top = viewLocation[1] + view.top,
                        width = view.width,
                        height = view.height,
                        z = view.z,
                        scrollX = view.scrollX,
                        scrollY = view.scrollY,
                        transform = matrixChanged,
                        alt = maskingAlt,
                        clipChildren = if (view is ViewGroup) view.clipChildren else false,
                        opacity = view.alpha,
                    )
                }
            }

        // The node is linked before the blocked check, so a blocked view still appears in the
        // tree, just without children or content.
        parentNode?.appendChild(docNode)

        // A blocked view returns no children, so its whole subtree is left out.
        if (docNode.isBlocked) {
            return Pair(docNode, emptyList())
        }

        // if view is a webView, get the webview events flow and record it
        // Only proceed if the node is not masked
        if (view is WebView && docNode.alt != "amp-mask" &&
            (webViewCaptureEnabled || docNode.alt == "amp-unmask")
        ) {
            val webView = view
            val nodeId = docNode.nodeId
            // Both WebView message features are required. Without them, no bridge is created, but
            // the WebView still returns with no children.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) &&
                WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
            ) {
                // getOrPut keeps one bridge per node id, so repeated captures of the same WebView
                // reuse it.
                val bridge =
                    webViewManager.pendingEvents.getOrPut(nodeId) {
                        val created =
                            WebViewBridge(
                                nodeId,
                                webViewManager.bridgeScript,
                                webViewManager.uuid,
                                WebViewMessageHandler(webViewManager),
                                webViewManager.logger,
                                WebMessageManager(),
                                Dispatchers.Main,
                                Dispatchers.Default,
                            )
                        // A newly created bridge for a detached WebView is released, its target
                        // and callback are cleared, and no detach listener is added.
                        if (!webView.isAttachedToWindow) {
                            created.release()
                            created.target = null
                            created.callback = null
                        } else {
                            webView.addOnAttachStateChangeListener(
                                ViewDetacher(webView, created, webViewManager, nodeId),
                            )
                        }
                        created
                    } as WebViewBridge
                // A detached WebView's entry is dropped from the map right after lookup, so it is
                // not kept between captures.
                if (!webView.isAttachedToWindow) {
                    webViewManager.pendingEvents.remove(nodeId)
                }
                // attach runs as a coroutine in the bridge's own scope, so captureNode does not
                // wait for it.
                bridge.launch { bridge.attach(webView) }
            }
            // The WebView's Android children are never queued.
            return Pair(docNode, emptyList())
        }
        // The FlutterView check is an exact class-name comparison, so subclasses do not take this
        // branch.
        if (isFlutterAvailable && node.view.javaClass.name == "io.flutter.embedding.android.FlutterView") {
            val flutterView = node.view
            val nodeId = docNode.nodeId
            // Follows the same getOrPut, release-if-detached and remove-if-detached pattern as the
            // WebView bridge, with one recorder per node id.
            val recorder =
                flutterViewManager.pendingEvents.getOrPut(nodeId) {
                    val created =
                        FlutterViewRecorder(
                            StoreEventAdapter(flutterViewManager),
                            flutterViewManager.logger,
                        )
                    if (!flutterView.isAttachedToWindow) {
                        created.release()
                        created.target = null
                        created.callback = null
                    } else {
                        flutterView.addOnAttachStateChangeListener(
                            ViewDetachCleaner(flutterView, created, flutterViewManager, nodeId),
                        )
                    }
                    created
                } as FlutterViewRecorder
            if (!flutterView.isAttachedToWindow) {
                flutterViewManager.pendingEvents.remove(nodeId)
            }
            // The synthetic node's id comes from the recorder's viewId, not from the shared id
            // generator.
            val flutterViewId = recorder.viewId
            // Create a synthetic iframe node to establish nested document coordinate system
            val scale = flutterView.context.resources.displayMetrics.density
            // The synthetic iframe sits at (0,0) with the FlutterView node's size, an identity
            // transform and full opacity, and it inherits the node's masking alt.
            val syntheticIframeNode =
                ViewNode(
                    nodeId = flutterViewId,
                    name = "FlutterIframe",
                    isBlocked = false,
                    type = "iframe",
                    left = 0,
                    top = 0,
                    z = 0f,
                    width = docNode.width,
                    height = docNode.height,
                    alt = docNode.alt,
                    transform = Matrix(),
                    clipChildren = false,
                    scale = scale,
                    opacity = 1f,
                )

            docNode.appendChild(syntheticIframeNode)
            val currentMaskLevel = flutterViewManager.maskLevel
            val currentQualityProfile = flutterViewManager.maskRules
            val channel = recorder.channel
            // A non-null messenger means the channel is already set up. A started recorder is
            // reset and told to start again. If it has not started, nothing is sent.
            if (channel.messenger != null) {
                // go
                if (recorder.started) {
                    // reset
                    recorder.started = false
                    recorder.eventProcessor.reset()

                    // send
                    val message = JSONObject()
                    message.put("command", "go")
                    // The config object is added only when at least one setting exists, with enum
                    // names lowercased. With both settings null, the message is just
                    // {"command":"go"}.
                    if (currentMaskLevel != null || currentQualityProfile != null) {
                        val config = JSONObject()
                        if (currentMaskLevel != null) {
                            config.put("maskLevel", currentMaskLevel.name.lowercase())
                        }
                        if (currentQualityProfile != null) {
                            config.put("qualityProfile", currentQualityProfile.name.lowercase())
                        }
                        message.put("config", config)
                    }
                    recorder.channel.sendMessage(message.toString())
                }
            } else {
                // With no messenger yet, the channel gets a handler bound to the recorder, the
                // recorder's processor is reset, and the view is set up with the current mask
                // settings.
                channel.handler = EmbeddedViewEventRef(recorder)
                recorder.eventProcessor.reset()
                recorder.channel.maskView(flutterView, currentMaskLevel, currentQualityProfile)
            }

            // Still traverse Flutter's children for platform view containers
            val children =
                if (flutterView is ViewGroup) {
                    // Ignored children are skipped. The rest get null bounds, so they are never
                    // culled by visibility, and mapNotNull drops Compose views whose root cannot
                    // be found.
                    flutterView
                        .children
                        .filter { !it.isIgnored }
                        .toList()
                } else {
                    emptyList()
                }
            val childHolders =
                children.mapNotNull { child -> createNode(child, docNode, null) }.toList()
            return docNode to childHolders
        } else if (view is ViewGroup) {
            // set background color of the view
            val colorDrawable = view.background as? ColorDrawable

            // A plain color background is recorded as a color. Any other background, including
            // none, makes the group's own pixels be captured as a bitmap.
            @Suppress("UnsafeThirdPartyFunctionCall")
            colorDrawable?.color?.let { docNode.backgroundColor = it }
                ?: run {
                    docNode.transientProps.bitmapRendering =
                        viewCache.snapshotView(view, docNode.nodeId, docNode.alt)
                }

            val viewGroup = node.view as ViewGroup
            // View's dimensions are not affected by its rotation.
            // Therefore, we cannot properly compute visible bounds for rotated views.
            val visibleBounds =
                if (viewGroup.rotationX != 0f || viewGroup.rotationY != 0f) {
                    null
                } else {
                    // Combines the bounds passed from the parent with the group's clipBounds. If
                    // only one exists, that one is used. If both exist but do not overlap, the
                    // result is an empty rect, so later intersect tests reject every child.
                    val clipBounds =
                        node.bounds?.let {
                            viewGroup.clipBounds?.let { clip ->
                                val intersect = Rect(clip)
                                if (intersect.intersect(it)) {
                                    intersect
                                } else {
                                    Rect(0, 0, 0, 0)
                                }
                            } ?: it
                        } ?: viewGroup.clipBounds
                    // With clipChildren, the bounds are also limited to the group's own size. For
                    // example, passed bounds (0,0,500,500), no clip and size 400x300 give
                    // (0,0,400,300). Without clipChildren and with no bounds, the result is null,
                    // and no child is culled.
                    if (viewGroup.clipChildren) {
                        val viewLocalBounds = Rect(0, 0, viewGroup.width, viewGroup.height)
                        clipBounds?.let {
                            val intersect = Rect(it)
                            if (intersect.intersect(viewLocalBounds)) {
                                intersect
                            } else {
                                Rect(0, 0, 0, 0)
                            }
                        } ?: viewLocalBounds
                    } else {
                        clipBounds
                    }
                }

            val childHolders = ArrayList<ReplayCallback>(viewGroup.childCount)
            for (index in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(index)
                val childVisibleBounds =
                    visibleBounds?.let { parentVisibleBounds ->
                        val offsetX = viewGroup.scrollX
                        val offsetY = viewGroup.scrollY

                        // Only map child visibility to parent coordinate system if
                        // the child is not rotated.
                        // For rotated views, we can't reliably compute their bounds using
                        // View.getLeft(), View.getTop(), View.getWidth(), and View.getHeight()
                        // since these values are derived from the unrotated size.
                        if (child.rotationX != 0f || child.rotationY != 0f) {
                            null
                        } else {
                            // This matrix maps child-local coordinates into the parent's scrolled
                            // space: the child's transform, then its position minus the parent's
                            // scroll.
                            val matrix =
                                Matrix(child.matrix).apply {
                                    postTranslate(
                                        (child.left - offsetX).toFloat(),
                                        (child.top - offsetY).toFloat(),
                                    )
                                }
                            // Inverting it carries the parent's visible rect into the child's own
                            // coordinates. For example, with left 100, no scroll and parent bounds
                            // (0,0,400,300), the rect becomes (-100,0,300,300).
                            val invertedMatrix = Matrix()
                            // A singular matrix, such as scale 0, cannot be inverted. The bounds
                            // then become null, and the child is kept.
                            if (matrix.invert(invertedMatrix)) {
                                val rectF = RectF(parentVisibleBounds)
                                invertedMatrix.mapRect(rectF)
                                // roundOut grows the rect to whole pixels, so a child that is only
                                // partly inside a pixel is not culled.
                                Rect().apply { rectF.roundOut(this) }
                            } else {
                                null
                            }
                        }
                    }

                val childRect = Rect(0, 0, child.width, child.height)

                // Process the child if either:
                // 1. We couldn't map the visibility bounds (can't determine visibility reliably)
                // 2. The visibility bounds intersect with child's bounds
                if (childVisibleBounds == null || Rect.intersects(childVisibleBounds, childRect)) {
                    // The child's mapped bounds go into its holder and become node.bounds when
                    // that child is captured, so culling carries on down the tree.
                    createNode(child, docNode, childVisibleBounds)?.let { childHolders.add(it) }
                }
            }
            return docNode to childHolders
        } else {
            // A view that is not a group gets a bitmap snapshot under its node id and masking alt,
            // and has no children to queue.
            docNode.transientProps.bitmapRendering =
                viewCache.snapshotView(node.view, docNode.nodeId, docNode.alt)
            return Pair(docNode, emptyList())
        }
    }
}
