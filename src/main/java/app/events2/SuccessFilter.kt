package app.events2

import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理结果过滤器，只转发成功的处理结果
 */
class SuccessFilter(
    val upstream: FlowCollector<OperationResult>
) : FlowCollector<OperationResult> {

    override suspend fun emit(value: OperationResult) {
        // Any result other than SUCCESS is dropped silently and never reaches upstream.
        if (value == OperationResult.SUCCESS) {
            upstream.emit(value)
        }
    }

}
