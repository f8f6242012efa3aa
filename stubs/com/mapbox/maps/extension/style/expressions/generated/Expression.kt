// Stand-in for Mapbox's style expression (com.mapbox.maps:android, style extension): an operator with its arguments.
package com.mapbox.maps.extension.style.expressions.generated

class Expression private constructor(val operator: String, val arguments: List<Any>) {
    companion object {
        /** The colour as an ["rgba", r, g, b, a] expression, alpha from 0 to 1, as Mapbox builds it. */
        @JvmStatic
        fun color(color: Int): Expression = Expression(
            "rgba",
            listOf(
                (color shr 16 and 0xFF).toDouble(),
                (color shr 8 and 0xFF).toDouble(),
                (color and 0xFF).toDouble(),
                (color ushr 24) / 255.0
            )
        )
    }
}
