package ai.belmetor.apm.model

/**
 * Returns null for a null value; otherwise reuses the original time capture.
 */
internal fun TimedValue.copyWithValue(): TimedValue? {
    return this.value?.let { TimedValue(it, this.timeCapture) }
}
