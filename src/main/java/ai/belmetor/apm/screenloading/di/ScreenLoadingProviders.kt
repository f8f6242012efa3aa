/*
 * Hands screen loading dependencies to the code that uses them. MainThreadHandlerProvider keeps
 * one Handler bound to the main looper, which code on any thread can use to post work to the main
 * thread. Each of the other providers calls ScreenLoadingServiceLocator on every invoke and keeps
 * no value of its own.
 */
package ai.belmetor.apm.screenloading.di

import ai.belmetor.apm.di.DependencyProvider
import ai.belmetor.apm.sanitization.ItemValidator
import ai.belmetor.apm.screenloading.handler.NativeScreenLoadingHandler
import ai.belmetor.apm.screenloading.handler.ScreenLoadingHandler
import ai.belmetor.apm.screenloading.repo.ScreenLoadingRepository
import ai.belmetor.library.factory.ParameterizedFactory
import android.os.Handler
import android.os.Looper

/**
 * The Handler is created on the first invoke, and that same Handler is returned on every later
 * call.
 */
internal class MainThreadHandlerProvider : DependencyProvider<Handler> {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun invoke(): Handler = handler
}

/** The factory of native screen loading handlers. */
internal class UiLoadingMetricHandlerProvider :
    DependencyProvider<ParameterizedFactory<NativeScreenLoadingHandler, ScreenLoadingRepository>> {
    /**
     * Nothing is kept here: every invoke asks ScreenLoadingServiceLocator for the factory again.
     */
    override fun invoke() = ScreenLoadingServiceLocator.createScreenLoadingTypeFactory()
}

/** A new cross-platform screen loading handler on each call. */
internal class ScreenLoadingActivityCallback : DependencyProvider<ScreenLoadingHandler> {
    override fun invoke() = ScreenLoadingServiceLocator.createScreenLoadingHandler()
}

/** The checks an end-screen-loading call must pass. */
internal class UiLoadingHandlerFactory : DependencyProvider<ItemValidator<Unit>> {
    override fun invoke() = ScreenLoadingServiceLocator.createScreenNameSanitizer()
}
