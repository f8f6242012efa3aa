package ai.belmetor.library.sessionreplay.bitmap.processor

import ai.belmetor.library.BitmapProcessor
import ai.belmetor.library.sessionreplay.bitmap.operations.BitmapOperation

import android.graphics.Bitmap

/**
 * A sequential bitmap processing pipeline that applies a list of [BitmapOperation]s in order.
 *
 * This class implements the [BitmapProcessor] interface to provide a unified entry point
 * for bitmap transformations. It processes a single input bitmap through a series of
 * operations defined in the `operations` list. Each operation is applied sequentially,
 * meaning the output of one operation serves as the input to the next.
 *
 * @property operations A list of [BitmapOperation]s to be applied in sequence to the bitmap.
 */
internal class BitmapOperationPipeline(
    private val operations: List<BitmapOperation>,
) : BitmapProcessor<Bitmap> {
    override fun process(input: Bitmap): Bitmap = applyOperations(input)

    /**
     * Operations run in list order, each taking the previous one's output, so reordering the list
     * changes the result. With an empty list, the input bitmap itself is returned.
     */
    private fun applyOperations(input: Bitmap): Bitmap {
        var result = input
        for (op in operations) {
            result = op.apply(result)
        }
        return result
    }
}
