package ai.belmetor.apm.appflow.usecases

/** One app flow action. */
internal fun interface AppFlowUseCase<T> {
    operator fun invoke(param: T)
}
