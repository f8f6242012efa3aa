/*
 * Routes each over-air version update to the handler the factory creates for its type, calling the
 * factory on every dispatch.
 */
package ai.belmetor.library.util.overairversion

class OverAirVersionDispatcher(
    private val onAirVersionHandlerFactory: OverAirVersionHandlerFactory,
) {

    fun dispatchUpdate(
        version: String?,
        type: Int,
        builtWithBelmetor: Boolean?,
    ) {
        onAirVersionHandlerFactory.create(type).update(version, type, builtWithBelmetor)
    }
}
