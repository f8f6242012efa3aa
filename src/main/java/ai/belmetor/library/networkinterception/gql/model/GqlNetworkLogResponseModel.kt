/*
 * Extends the response model with a server-error flag that only its builder can set. Copying
 * through newBuilder or the base-model builder constructor keeps the flag only when the source is
 * itself a GQL response model; otherwise the flag starts as false.
 */
package ai.belmetor.library.networkinterception.gql.model

import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel

class GqlNetworkLogResponseModel : NetworkLogResponseModel {
    private constructor() : super()

    private constructor(origin: NetworkLogResponseModel) : super(origin) {
        (origin as? GqlNetworkLogResponseModel)?.let {
            isServerError = it.isServerError
        }
    }

    public override fun newBuilder(): Builder = Builder(GqlNetworkLogResponseModel(this))

    var isServerError: Boolean = false
        private set

    class Builder(private val holder: GqlNetworkLogResponseModel) : NetworkLogResponseModel.Builder(holder) {
        constructor() : this(GqlNetworkLogResponseModel())
        constructor(baseModel: NetworkLogResponseModel) : this(GqlNetworkLogResponseModel(baseModel))

        /**
         * Returns the held instance, not a copy, so later setter calls still affect it.
         */
        override fun build(): GqlNetworkLogResponseModel = holder

        fun isServerError(): Boolean = holder.isServerError

        fun setIsServerError(isServerError: Boolean) = apply {
            holder.isServerError = isServerError
        }
    }
}
