/*
 * Builds a new composite disposable on each call and serves as CorePlugin's lazy initializer.
 */
package ai.belmetor.library.core

import ai.belmetor.library.core.eventbus.eventpublisher.IBGCompositeDisposable

internal object CoreDisposablesFactory : () -> IBGCompositeDisposable {
    override fun invoke(): IBGCompositeDisposable = IBGCompositeDisposable()
}
