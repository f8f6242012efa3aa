/*
 * Bundles a session, a frozen flag, an added count, two limits, and two callbacks that each
 * receive a session and a count.
 */
package ai.belmetor.apm.screenrendering.models

import ai.belmetor.library.model.common.Session

data class FrameTrimmingParams(
    val session: Session,
    val isFrozen: Boolean,
    val addedCount: Int,
    val requestLimit: Long,
    val storeLimit: Long,
    val onTotalFramesCount: (Session, Int) -> Unit,
    val onDroppedFramesCount: (Session, Int) -> Unit,
)
