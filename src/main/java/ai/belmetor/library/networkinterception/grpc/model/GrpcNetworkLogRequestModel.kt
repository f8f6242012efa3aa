/*
 * Extends the request log model with a gRPC method name that can be set only through its Builder.
 * The Builder passes its holder to the base builder, so base and gRPC setters edit one object.
 */
package ai.belmetor.library.networkinterception.grpc.model

import ai.belmetor.library.networkinterception.model.NetworkLogRequestModel

internal class GrpcNetworkLogRequestModel : NetworkLogRequestModel {

    var grpcMethod: String? = null
        private set

    private constructor() : super()

    /**
     * Base fields are copied by super. grpcMethod is copied only when origin is itself a gRPC
     * model; otherwise it stays null.
     */
    private constructor(origin: NetworkLogRequestModel) : super(origin) {
        if (origin is GrpcNetworkLogRequestModel) {
            this.grpcMethod = origin.grpcMethod
        }
    }

    override fun newBuilder() = Builder(GrpcNetworkLogRequestModel(this))

    internal class Builder : NetworkLogRequestModel.Builder {

        private val holder: GrpcNetworkLogRequestModel

        constructor() : this(GrpcNetworkLogRequestModel())

        constructor(holder: GrpcNetworkLogRequestModel) : super(holder) {
            this.holder = holder
        }

        override fun build() = holder

        fun getGrpcMethod() = holder.grpcMethod

        fun setGRPCMethod(grpcMethod: String?) = apply {
            holder.grpcMethod = grpcMethod
        }
    }
}
