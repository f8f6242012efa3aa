/*
 * Compares the length of the vector (x, y) with the screen's pixel diagonal and returns a ratio,
 * not a length in pixels: (540, 960) on a 1080×1920 screen gives a squared ratio of 0.25, so 0.5.
 */
package ai.belmetor.apm.util

import android.util.DisplayMetrics
import kotlin.math.pow
import kotlin.math.sqrt

internal fun screenDiagonal(x: Double, y: Double, screenDisplayMetrics: DisplayMetrics): Double =
    distance(
        x,
        y,
        screenDisplayMetrics.widthPixels.toDouble(),
        screenDisplayMetrics.heightPixels.toDouble(),
    )

// Length of (x1, y1) relative to the length of (x2, y2).
internal fun distance(x1: Double, y1: Double, x2: Double, y2: Double): Double =
    sqrt(
        squaredRatio(x1, y1, x2, y2),
    )

internal fun squaredLength(x: Double, y: Double): Double =
    x.pow(2) + y.pow(2)

internal fun squaredRatio(x1: Double, y1: Double, x2: Double, y2: Double): Double =
    squaredLength(x1, y1) / squaredLength(x2, y2)
