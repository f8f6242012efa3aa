/*
 * Extends the response log model with a client error code and a server error message. The Builder
 * hands its holder to the base builder, so every setter writes into one object, and build()
 * returns that object as it is.
 */
package ai.belmetor.library.networkinterception.grpc.model

import ai.belmetor.library.networkinterception.model.NetworkLogResponseModel

internal class GrpcNetworkLogResponseModel : NetworkLogResponseModel {

    var clientErrorCode: Int? = null
        private set

    var serverErrorMessage: String? = null
        private set

    private constructor() : super()
    /**
     * Base fields come from super. The two gRPC fields are copied only from a gRPC origin and stay
     * null for a plain response model.
     */
    private constructor(origin: NetworkLogResponseModel) : super(origin) {
        if (origin is GrpcNetworkLogResponseModel) {
            this.clientErrorCode = origin.clientErrorCode
            this.serverErrorMessage = origin.serverErrorMessage
        }
    }

    override fun newBuilder() = Builder(GrpcNetworkLogResponseModel(this))

    internal class Builder : NetworkLogResponseModel.Builder {

        private val holder: GrpcNetworkLogResponseModel

        constructor() : this(GrpcNetworkLogResponseModel())

        constructor(holder: GrpcNetworkLogResponseModel) : super(holder) {
            this.holder = holder
        }

        // Returns the same holder on every call, so setter calls made after build() still change
        // an object that was already returned.
        override fun build() = holder

        fun getClientErrorCode() = holder.clientErrorCode

        fun getServerErrorMessage() = holder.serverErrorMessage

        fun setClientErrorCode(clientErrorCode: Int?) = apply {
            holder.clientErrorCode = clientErrorCode
        }

        fun setServerErrorMessage(serverErrorMessage: String?) = apply {
            holder.serverErrorMessage = serverErrorMessage
        }
    }
}
