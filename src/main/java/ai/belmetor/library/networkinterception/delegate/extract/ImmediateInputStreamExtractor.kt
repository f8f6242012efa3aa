package ai.belmetor.library.networkinterception.delegate.extract

import ai.belmetor.library.networkinterception.config.IBGNetworkInterceptionConfigurationProvider
import ai.belmetor.library.networkinterception.delegate.validate.BodyFallback
import ai.belmetor.library.sanitize.Validator
import ai.belmetor.library.util.extenstions.logDebug
import ai.belmetor.library.util.extenstions.runOrLogAndReport
import java.io.InputStream

/**
 * Extracts plain-text body from HTTP body [InputStream]s and closes them.
 *
 * Bodies larger than the configured maximum are reported with a fallback body. Otherwise a
 * sample of up to [maxSampleBytes] is read and validated as plain text; if valid, the rest of
 * the available bytes are read and the body is decoded as UTF-8.
 */
internal class ImmediateInputStreamExtractor(
    private val maxSampleBytes: Int,
    private val configurations: IBGNetworkInterceptionConfigurationProvider,
    private val plainTextValidator: Validator<ByteArray>,
) : BodyExtractor<InputStream> {
    override fun extract(body: InputStream, onBodyReady: ((body: String?, bodySize: Long?) -> Unit)): InputStream? {
        // use closes the stream even when reading fails. Failures are logged and reported, and
        // onBodyReady may then not be called.
        body.use { bodyInputStream ->
            runCatching {
                // available() stands in for the body size, and nothing is read when it exceeds the
                // limit.
                if (bodyInputStream.available() <= getMaxAllowedBodySize()) {
                    val sample = readSample(bodyInputStream)
                    // Computed after the sample is read, so available() counts only the bytes
                    // left. Example: maxSampleBytes 512 with 2000 available gives a 512-byte
                    // sample and totalSize 2000.
                    val totalSize = sample.size + bodyInputStream.available()
                    if (plainTextValidator.isValid(sample)) {
                        // The buffer is sized to totalSize up front, and bytes never read stay
                        // zero.
                        val paddedSample = padTo(sample, totalSize)
                        readRemaining(bodyInputStream, paddedSample, sample.size)
                        onBodyReady(String(paddedSample, Charsets.UTF_8), totalSize.toLong())
                    } else {
                        "Body is not plain text, skipping body collection".logDebug()
                        onBodyReady(null, totalSize.toLong())
                    }
                } else {
                    onBodyReady(BodyFallback.fallbackBody(getMaxAllowedBodySize()), bodyInputStream.available().toLong())
                }
            }.runOrLogAndReport(
                "ImmediateInputStreamExtractor: Failed to extract Body input stream",
                true,
            )
        }
        // Always null, because the stream is consumed and closed here.
        return null
    }

    private fun getMaxAllowedBodySize() = configurations.v2MaxAllowedBodySizeBytes

    private fun readSample(stream: InputStream): ByteArray {
        val size = minOf(maxSampleBytes, stream.available())
        return ByteArray(size).let { it.copyOf(stream.read(it, 0, size).coerceAtLeast(0)) }
    }

    // Reads the available bytes into [buffer] from [offset], at most [remaining] more times.
    private fun readRemaining(stream: InputStream, buffer: ByteArray, offset: Int, remaining: Int = 5) {
        val available = stream.available()
        // Stops when nothing is available, the buffer is full, the next read would not fit, or the
        // retries run out.
        if (available > 0 && offset < buffer.size && buffer.size >= offset + available && remaining > 0) {
            val read = stream.read(buffer, offset, available)
            readRemaining(stream, buffer, offset + read, remaining - 1)
        }
    }

    private fun padTo(data: ByteArray, newSize: Int): ByteArray =
        ByteArray(newSize) { index -> if (index < data.size) data[index] else 0 }
}
