/*
 * Compares an old and a new ViewNode tree and sorts the differences into the queues of an
 * EventQueues. diffNodes records a (source, destination) pair in sent when a node's own fields
 * differ, then passes the child lists to diffChildren, which pairs children by eventId and
 * recurses into the pairs. Source children left unpaired are flattened into pending, and
 * destination children that are not paired in place are flattened into events.
 */
package session.replay

object ViewNodeDiffer {
    /**
     * Collects all nodes in a subtree in breadth-first order (parent before children)
     * using an explicit queue to avoid stack overflow on deep trees.
     */
    fun flatten(root: ViewNode): List<ViewNode> {
        // Nodes leave from the front and their children join at the back, so a root with children
        // A and B yields root, A, B, then the grandchildren.
        val result = mutableListOf<ViewNode>()
        val stack = ArrayDeque<ViewNode>()
        stack.addLast(root)
        while (stack.isNotEmpty()) {
            val node = stack.removeFirst()
            result.add(node)
            for (child in node.childNodes) {
                stack.addLast(child)
            }
        }
        return result
    }

    /**
     * Compares two trees for continuity with the context of their parents.
     */
    fun diffNodes(
        source: ViewNode,
        destination: ViewNode,
        sideEffects: EventQueues,
    ) {
        // Data-class equality over the constructor properties with children blanked, so a change
        // in position, size, colour, opacity or similar fields records the pair; children are
        // compared below.
        if (source.shallowCopy() != destination.shallowCopy()) {
            sideEffects.sent.add(Pair(source, destination))
        }

        diffChildren(source.childNodes, destination.childNodes, sideEffects)
    }

    /**
     * Pairs children by eventId: the shared prefix and suffix are diffed in place, and the middle
     * is matched through a longest increasing run of source positions. Example: source ids
     * [1,2,3,4,5] and destination [1,3,2,6,5] give prefix [1], suffix [5] and correspondence
     * [1,0,-1] for middle [3,2,6]; the run is node 2 alone, so 2 is diffed, 3 and 4 go to pending,
     * and 6 then 3 go to events.
     */
    fun diffChildren(
        sourceChildren: MutableList<ViewNode>,
        destinationChildren: MutableList<ViewNode>,
        sideEffects: EventQueues,
    ) {
        val sourceSize = sourceChildren.size
        val destinationSize = destinationChildren.size

        // Fast path: positional comparison when sizes match
        if (sourceSize == destinationSize) {
            var allMatch = true
            for (i in 0 until sourceSize) {
                // The same id at every position means nothing was inserted, removed or moved, so
                // each pair is just recursed.
                if (sourceChildren[i].eventId != destinationChildren[i].eventId) {
                    allMatch = false
                    break
                }
            }
            if (allMatch) {
                for (i in 0 until sourceSize) {
                    diffNodes(sourceChildren[i], destinationChildren[i], sideEffects)
                }
                return
            }
        }

        // Scan forward for matching prefix
        var variableStart = 0
        while (variableStart < sourceSize &&
            variableStart < destinationSize &&
            sourceChildren[variableStart].eventId == destinationChildren[variableStart].eventId
        ) {
            variableStart++
        }

        // Scan backwards for matching suffix
        var variableEndSource = sourceSize
        var variableEndDestination = destinationSize
        while (variableEndSource > variableStart &&
            variableEndDestination > variableStart &&
            sourceChildren[variableEndSource - 1].eventId == destinationChildren[variableEndDestination - 1].eventId
        ) {
            variableEndSource--
            variableEndDestination--
        }

        for (i in 0 until variableStart) {
            diffNodes(sourceChildren[i], destinationChildren[i], sideEffects)
        }

        // Both suffix ends moved back together, so the suffix has the same length in both lists.
        for (i in 0 until (sourceSize - variableEndSource)) {
            diffNodes(sourceChildren[variableEndSource + i], destinationChildren[variableEndDestination + i], sideEffects)
        }

        val sourceVariableLength = variableEndSource - variableStart
        val destinationVariableLength = variableEndDestination - variableStart

        if (sourceVariableLength == 0 && destinationVariableLength == 0) return

        // Only insertions: each middle destination subtree goes to events, last to first.
        if (sourceVariableLength == 0) {
            for (i in variableEndDestination - 1 downTo variableStart) {
                sideEffects.events.addAll(flatten(destinationChildren[i]))
            }
        } else if (destinationVariableLength == 0) {
            for (i in variableStart until variableEndSource) {
                sideEffects.pending.addAll(flatten(sourceChildren[i]))
            }
        } else {
            // Maps each middle source eventId to its offset from variableStart; when ids repeat,
            // the later offset wins.
            val sourceIndex = HashMap<Int, Int>(sourceVariableLength * 2)
            for (i in 0 until sourceVariableLength) {
                sourceIndex[sourceChildren[variableStart + i].eventId] = i
            }

            // -1 marks a destination child with no source counterpart.
            val correspondence = IntArray(destinationVariableLength) { -1 }
            for (i in 0 until destinationVariableLength) {
                correspondence[i] = sourceIndex[destinationChildren[variableStart + i].eventId] ?: -1
            }

            // LIS via patience sorting O(n log n) to find stable backbone for nodes that retain relative order
            val tails = IntArray(destinationVariableLength)
            val prevInLIS = IntArray(destinationVariableLength) { -1 }
            var tailLength = 0

            for (i in 0 until destinationVariableLength) {
                val value = correspondence[i]
                if (value < 0) continue

                var lo = 0
                var hi = tailLength
                while (lo < hi) {
                    val mid = (lo + hi) / 2
                    if (correspondence[tails[mid]] < value) {
                        lo = mid + 1
                    } else {
                        hi = mid
                    }
                }

                // Links each element to the one before it in its run, so the longest run can be
                // walked back from its end.
                prevInLIS[i] = if (lo > 0) tails[lo - 1] else -1
                tails[lo] = i
                if (lo == tailLength) tailLength++
            }

            // Backtrack to mark the nodes that form the longest increasing subsequence.
            val inLIS = BooleanArray(destinationVariableLength)
            val sourceOldMatched = BooleanArray(sourceVariableLength)

            // Marked destination nodes keep their source order and form the backbone diffed in
            // place; sourceOldMatched marks the source side of each pairing.
            var current = if (tailLength > 0) tails[tailLength - 1] else -1
            while (current >= 0) {
                inLIS[current] = true
                sourceOldMatched[correspondence[current]] = true
                current = prevInLIS[current]
            }

            // Brings iframe-containing nodes into the backbone by swapping out a single crossing non-iframe node:
            var madeSwap = true
            var totalSwapIterations = 0
            while (madeSwap && totalSwapIterations < 8) {
                totalSwapIterations++
                madeSwap = false

                for (i in 0 until destinationVariableLength) {
                    if (inLIS[i]) continue
                    val targetIdx = correspondence[i]
                    if (targetIdx < 0) continue
                    if (sourceOldMatched[targetIdx]) continue

                    if (!containsIframe(destinationChildren[variableStart + i])) continue

                    var crossCount = 0
                    var singleCrosserIdx = -1
                    for (j in 0 until destinationVariableLength) {
                        if (!inLIS[j]) continue
                        val c = correspondence[j]
                        if (j < i && c > targetIdx) {
                            crossCount++
                            singleCrosserIdx = j
                            if (crossCount > 1) break
                        } else if (j > i && c < targetIdx) {
                            crossCount++
                            singleCrosserIdx = j
                            if (crossCount > 1) break
                        }
                    }

                    if (crossCount == 1 &&
                        !containsIframe(destinationChildren[variableStart + singleCrosserIdx]) &&
                        !containsIframe(sourceChildren[variableStart + correspondence[singleCrosserIdx]])
                    ) {
                        inLIS[singleCrosserIdx] = false
                        sourceOldMatched[correspondence[singleCrosserIdx]] = false

                        inLIS[i] = true
                        sourceOldMatched[targetIdx] = true

                        madeSwap = true
                    }
                }
            }

            // Source children still unpaired after the swaps are treated as removed and go to
            // pending.
            for (i in 0 until sourceVariableLength) {
                if (!sourceOldMatched[i]) {
                    sideEffects.pending.addAll(flatten(sourceChildren[variableStart + i]))
                }
            }

            for (i in 0 until destinationVariableLength) {
                if (inLIS[i]) {
                    diffNodes(sourceChildren[variableStart + correspondence[i]], destinationChildren[variableStart + i], sideEffects)
                }
            }

            // New and moved destination children go to events, walked from last to first.
            for (i in destinationVariableLength - 1 downTo 0) {
                if (!inLIS[i]) {
                    sideEffects.events.addAll(flatten(destinationChildren[variableStart + i]))
                }
            }
        }
    }

    fun containsIframe(node: ViewNode): Boolean {
        if (node.tagName == "iframe") return true
        for (child in node.childNodes) {
            if (containsIframe(child)) return true
        }
        return false
    }
}
