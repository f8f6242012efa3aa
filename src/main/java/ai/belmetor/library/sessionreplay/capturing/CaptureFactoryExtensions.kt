/*
 * Shorthand that builds a CaptureHandle from a mode and receiver via create.
 */
package ai.belmetor.library.sessionreplay.capturing

internal fun CaptureStrategyFactory.createStrategy(
    mode: Int,
    receiver: LogReceiver,
): CaptureHandle = create(CaptureStrategyFactory.Args(mode, receiver))
