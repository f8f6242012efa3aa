package ai.belmetor.library.networkinterception.grpc

import ai.belmetor.library.internal.servicelocator.Provider
import ai.belmetor.library.networkinterception.NetworkInterceptionModule
import ai.belmetor.library.networkinterception.delegate.NetworkInterceptorDelegate

/**
 * The gRPC delegate: gRPC messages are no streams, so it only adds the trace headers.
 */
internal class GrpcProviderImpl : Provider<NetworkInterceptorDelegate<Any, Any>> {
    override fun invoke(): NetworkInterceptorDelegate<Any, Any> = NetworkInterceptionModule.getOkHttpDelegate()
}
