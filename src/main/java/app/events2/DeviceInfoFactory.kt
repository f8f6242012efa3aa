/*
 * Each call wraps the event's current featureConfig value in a new ConfigSnapshot.
 */
package app.events2

class DeviceInfoFactory(private val event: BaseEvent) : () -> ConfigSnapshot {

    override fun invoke(): ConfigSnapshot = ConfigSnapshot(event.featureConfig.value)
}
