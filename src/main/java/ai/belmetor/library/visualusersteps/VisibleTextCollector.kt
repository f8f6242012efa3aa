/*
 * Builds one descriptive label from the text shown in a view hierarchy. The constructor does all
 * the gathering: it walks four levels below the root, holding weak references to at most 60 views.
 * It then reads text from up to 20 TextViews and records each text with its screen position.
 * Finally it sorts those entries with SortKeyComparator, and buildLabel joins them into the
 * template.
 */
package ai.belmetor.library.visualusersteps

import ai.belmetor.library.interactionstracking.ContentCaptureGate
import ai.belmetor.library.util.StringUtility
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * Collects visible text from a hierarchy of views by traversing levels of ViewGroups and extracting
 * text from TextViews.
 */
internal class VisibleTextCollector(
    baseView: ViewGroup,
    private val labelTemplate: String = "UI that contains \"%s\"",
) {

    private val labels = mutableListOf<DataBlockStorage>()
    private val views = mutableListOf<WeakReference<View>>()
    private val toCollectLevel2ViewGroupList = mutableListOf<WeakReference<ViewGroup>>()
    private val toCollectLevel3ViewGroupList = mutableListOf<WeakReference<ViewGroup>>()
    private val toCollectLevel4ViewGroupList = mutableListOf<WeakReference<ViewGroup>>()
    private val summaryBuilder = StringBuilder()

    /**
     * Views must be gathered before text is read, and text must be read before sorting.
     */
    init {
        traverseFromRoot(baseView)
        collectTextViews()
        sortLabels()
    }

    fun buildLabel(): String? {
        val summaryBuilder = summaryBuilder ?: return null

        labels.forEach { statusBarText ->
            val curText = statusBarText.text
            val hasExistingText = summaryBuilder.isNotEmpty()
            val separatorLength = if (hasExistingText) 3 else 0
            // Budget left for this text; with 480 characters built and a separator needed, 500 -
            // 480 - 3 leaves 17.
            val curTrim = 500 - summaryBuilder.length - separatorLength

            if (curTrim > 0) {
                val limitedText = StringUtility.trimString(curText, curTrim)
                if (hasExistingText) {
                    summaryBuilder.append(" - ")
                }
                summaryBuilder.append(limitedText)
            } else {
                // Once the budget runs out the builder stops growing, so every later label is
                // skipped too.
                return@forEach
            }
        }
        // The joined text fills the %s in labelTemplate; blank output gives null.
        return if (summaryBuilder.isNotBlank()) String.format(labelTemplate, summaryBuilder) else null
    }

    private fun sortLabels() {
        labels.sortWith(SortKeyComparator)
    }

    /**
     * The root's children form level one, and each pass adds the children of ViewGroups found one
     * level up.
     */
    private fun traverseFromRoot(root: ViewGroup) {
        collectChildren(root, toCollectLevel2ViewGroupList)
        traverseLevel(toCollectLevel2ViewGroupList, toCollectLevel3ViewGroupList)
        traverseLevel(toCollectLevel3ViewGroupList, toCollectLevel4ViewGroupList)
        traverseLevel(toCollectLevel4ViewGroupList, null)
    }

    private fun traverseLevel(levelList: List<WeakReference<ViewGroup>>, nextLevelList: MutableList<WeakReference<ViewGroup>>?) {
        val maxViews = 60
        for (viewRef in levelList) {
            // The 60-view cap is shared across all levels, so deeper levels may go unvisited.
            if (views.size >= maxViews) break // Limit to 60 views

            val viewGroup = viewRef.get()
            viewGroup?.let {
                collectChildren(it, nextLevelList)
            }
        }
    }

    private fun collectChildren(viewGroup: ViewGroup, nextLevelList: MutableList<WeakReference<ViewGroup>>?) {
        val maxViews = 60
        val childCount = viewGroup.childCount
        repeat(childCount) { index ->
            if (views.size >= maxViews) return // Limit to 60 views

            val child = viewGroup.getChildAt(index)
            views.add(WeakReference(child))
            // Only ViewGroups are queued; the last level passes null and queues nothing.
            if (viewGroup.getChildAt(index) is ViewGroup && nextLevelList != null) {
                nextLevelList.add(WeakReference((viewGroup.getChildAt(index) as ViewGroup)))
            }
        }
    }

    private fun extractTextContent(textView: TextView?): String? {
        if (textView == null) return null

        // Views that ContentCaptureGate excludes contribute no text.
        if (ContentCaptureGate.isContentCaptureDisabledFor(textView)) {
            return null
        }

        val text = textView.text
        if (text.isNullOrBlank()) return null

        return text.toString()
    }

    private fun collectTextViews() {
        val maxLabels = 20
        for (viewRef in views) {
            val view = viewRef.get()
            if (view is TextView) {
                val text = extractTextContent(view)
                if (!text.isNullOrEmpty()) {
                    val location = IntArray(2)
                    // location receives x then y, but DataBlockStorage takes y first.
                    view.getLocationOnScreen(location)
                    labels.add(DataBlockStorage(text, location[1], location[0]))
                }
            }
            // Stops at 20 labels even if views remain.
            if (labels.size == maxLabels) {
                break
            }
        }
    }
}
