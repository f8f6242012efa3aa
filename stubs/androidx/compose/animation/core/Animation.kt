// Stand-in for Jetpack Compose animation (androidx.compose.animation.core): values jump to their target.
package androidx.compose.animation.core

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

interface AnimationSpec<T>

class TweenSpec<T>(val durationMillis: Int = 300, val delay: Int = 0) : AnimationSpec<T>

fun <T> tween(durationMillis: Int = 300, delayMillis: Int = 0): TweenSpec<T> = TweenSpec(durationMillis, delayMillis)

/**
 * Ignores animationSpec and gives the target at once, unlike Compose's animation.
 */
fun animateFloatAsState(
    targetValue: Float,
    animationSpec: AnimationSpec<Float> = tween(),
    label: String = "FloatAnimation",
): State<Float> = mutableStateOf(targetValue)
