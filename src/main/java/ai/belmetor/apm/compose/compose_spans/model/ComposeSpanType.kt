/*
 * Models Compose span events as a sealed hierarchy in which each subclass fixes the numeric type
 * code passed to the base constructor, while the caller supplies the id, composable name and time
 * capture. The seven subclasses use the codes 0 through 6, one each, so the type field alone tells
 * them apart.
 */
package ai.belmetor.apm.compose.compose_spans.model

import ai.belmetor.apm.model.EventTimeMetricCapture

/**
 * Class representing various types of Compose span events based
 * on their respective properties
 */
sealed class ComposeSpanType(
    val id: Int,
    val composableName: String,
    val type: Int,
    val timeCapture: EventTimeMetricCapture
) {

    class ScreenSpanType(
        id: Int,
        composableName: String,
        timeCapture: EventTimeMetricCapture
    ) : ComposeSpanType(id, composableName, 1, timeCapture)

    class SpanTypeSix(
        id: Int,
        composableName: String,
        timeCapture: EventTimeMetricCapture
    ) : ComposeSpanType(id, composableName, 6, timeCapture)

    class SpanTypeThree(
        id: Int,
        composableName: String,
        timeCapture: EventTimeMetricCapture
    ) : ComposeSpanType(id, composableName, 3, timeCapture)

    class SpanTypeTwo(
        id: Int,
        composableName: String,
        timeCapture: EventTimeMetricCapture
    ) : ComposeSpanType(id, composableName, 2, timeCapture)

    class SpanTypeFive(
        id: Int,
        composableName: String,
        timeCapture: EventTimeMetricCapture
    ) : ComposeSpanType(id, composableName, 5, timeCapture)

    class SpanTypeFour(
        id: Int,
        composableName: String,
        timeCapture: EventTimeMetricCapture
    ) : ComposeSpanType(id, composableName, 4, timeCapture)

    /**
     * The only subclass that carries extra state; it uses code 0 and adds the showAsScreen flag.
     */
    class FlaggedSpanType(
        id: Int,
        composableName: String,
        timeCapture: EventTimeMetricCapture,
        val showAsScreen: Boolean
    ) : ComposeSpanType(id, composableName, 0, timeCapture)
}
