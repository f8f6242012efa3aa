package app.events2

/**
 * Returns a loader that reads the resource entries of [event].
 */
internal fun eventResourceLoader(event: BaseEvent) = {
    ResourceReader.read(event.resourcePath()).orEmpty()
}
