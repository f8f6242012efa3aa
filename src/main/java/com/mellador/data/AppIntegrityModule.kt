/*
 * Gives JavaScript Play Integrity standard tokens bound to a SHA-256 hash of the request body. One
 * token provider is cached under prepareLock: warmupProvider returns it, joins a prepare already
 * running, or starts a new one, and that prepare's listeners publish or clear the cache.
 * prepareIntegrityToken hashes the body, gets a provider and calls requestToken. requestToken
 * retries once with a newly prepared provider when the old one is reported invalid. Failures
 * reject with one of four codes, and environments where integrity checks cannot run get their own
 * unsupported code.
 */
package com.mellador.data

import android.os.SystemClock
import android.util.Base64
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityException
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.mellador.specs.NativeAppIntegritySpec
import java.security.MessageDigest

class AppIntegrityModule(reactContext: ReactApplicationContext) : NativeAppIntegritySpec(reactContext) {

  private val standardIntegrityManager: StandardIntegrityManager =
    IntegrityManagerFactory.createStandard(reactContext)

  /**
   * Non-null only while a prepare is running, so callers that overlap share one prepare instead of
   * each starting their own.
   */
  @Volatile private var prepareTask: Task<StandardIntegrityManager.StandardIntegrityTokenProvider>? = null
  @Volatile private var tokenProvider: StandardIntegrityManager.StandardIntegrityTokenProvider? = null
  // Time the cached provider was prepared, measured monotonically; used to
  // detect providers older than PROVIDER_FRESHNESS_MS.
  @Volatile private var tokenProviderPreparedAt: Long = 0L
  /**
   * Guards the three cache fields together, so the check-then-start in warmupProvider cannot
   * interleave with the listener updates.
   */
  private val prepareLock = Any()

  override fun getName(): String = NAME

  override fun prepareIntegrityToken(nonce: String, bodyData: String, promise: Promise) {
    // Hashed once up front, so a retry in requestToken reuses the same hash.
    val hash = requestHash(bodyData)

    val readyProvider = warmupProvider()

    readyProvider
      .addOnSuccessListener { provider ->
        requestToken(provider, hash, true, promise)
      }
      .addOnFailureListener { error ->
        if (isEnvironmentUnsupported(error)) {
          rejectUnsupported(promise, error)
          return@addOnFailureListener
        }
        promise.reject(APP_INTEGRITY_FAILED, error.message, error)
      }
  }

  override fun warmup(promise: Promise) {
    // forceRefresh=true drops a cached provider that has aged beyond the
    // freshness window, so it is re-prepared here.
    warmupProvider(true)
      .addOnSuccessListener { promise.resolve(null) }
      .addOnFailureListener { error ->
        if (isEnvironmentUnsupported(error)) {
          rejectUnsupported(promise, error)
          return@addOnFailureListener
        }
        promise.reject(APP_INTEGRITY_WARMUP_FAILED, error.message, error)
      }
  }

  override fun clearIOSKeyId(promise: Promise) {
    // iOS-only concept; no-op on Android.
    promise.resolve(null)
  }

  private fun warmupProvider(forceRefresh: Boolean = false): Task<StandardIntegrityManager.StandardIntegrityTokenProvider> {
    synchronized(prepareLock) {
      // Example: a provider prepared at 1,000,000 ms and checked at 1,600,000 ms is 600,000 ms
      // old, equal to the window, so it is dropped. The check is skipped while a prepare is
      // running.
      if (forceRefresh && prepareTask == null && isProviderStale()) {
        debug("warmupProvider: forced refresh, dropping stale tokenProvider=$tokenProvider")
        tokenProvider = null
      }

      tokenProvider?.let {
        debug("warmupProvider: cache hit, tokenProvider=$it")
        // A completed task lets callers treat cached and freshly prepared providers the same way.
        return Tasks.forResult(it)
      }

      // No cached provider: reuse an in-flight prepare, or start a new one.
      prepareTask?.let {
        debug("warmupProvider: prepare in flight, tokenProvider=null")
        return it
      }

      val projectNumber = cloudProjectNumber()
      if (projectNumber == null) {
        Log.w(TAG, "warmupProvider: missing cloud project number, tokenProvider stays null")
        // prepareTask is left untouched, so every later call checks the project number again.
        return Tasks.forException(IllegalStateException("Missing Play Integrity cloud project number"))
      }

      Log.w(TAG, "warmupProvider: preparing with cloudProjectNumber=$projectNumber")
      val task = standardIntegrityManager.prepareIntegrityToken(
        StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
          .setCloudProjectNumber(projectNumber)
          .build()
      )
      // Stored before the lock is released, so any caller entering the lock next joins this task
      // instead of starting another.
      prepareTask = task

      // The listeners run later, outside the synchronized block, so they take the lock again. The
      // timestamp set here is what isProviderStale measures against.
      task.addOnSuccessListener { provider ->
        synchronized(prepareLock) {
          prepareTask = null
          tokenProvider = provider
          tokenProviderPreparedAt = SystemClock.elapsedRealtime()
        }
        Log.w(TAG, "warmupProvider: prepared, tokenProvider=$provider")
      }

      // Clearing prepareTask lets the next call start a new prepare instead of getting this failed
      // task back.
      task.addOnFailureListener { error ->
        synchronized(prepareLock) {
          prepareTask = null
          tokenProvider = null
          tokenProviderPreparedAt = 0L
        }
        Log.w(TAG, "warmupProvider: prepare failed, tokenProvider reset to null", error)
      }

      return task
    }
  }

  private fun requestToken(
    provider: StandardIntegrityManager.StandardIntegrityTokenProvider,
    hash: String,
    allowRetry: Boolean,
    promise: Promise
  ) {
    // allowRetry is true on the first attempt and false on the retry, so each call re-prepares at
    // most once.
    provider
      .request(
        StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
          .setRequestHash(hash)
          .build()
      )
      .addOnSuccessListener { integrity ->
        val params = Arguments.createMap().apply {
          putString("token", integrity.token())
          putString("kind", "integrity")
          putString("keyId", "")
        }
        promise.resolve(params)
      }
      .addOnFailureListener { error ->
        if (allowRetry && isProviderInvalid(error)) {
          // All three fields are cleared, so the following warmupProvider call starts a new
          // prepare rather than returning the rejected provider.
          synchronized(prepareLock) {
            tokenProvider = null
            prepareTask = null
            tokenProviderPreparedAt = 0L
          }
          Log.w(TAG, "requestToken: provider invalid, tokenProvider cleared for re-prepare")
          warmupProvider()
            .addOnSuccessListener { refreshedProvider ->
              requestToken(refreshedProvider, hash, false, promise)
            }
            .addOnFailureListener { prepareError ->
              promise.reject(APP_INTEGRITY_PREPARE_FAILED, prepareError.message, prepareError)
            }
          return@addOnFailureListener
        }

        // On the retry attempt an invalid-provider error skips the block above, is not an
        // unsupported code, and so rejects with APP_INTEGRITY_FAILED.
        if (isEnvironmentUnsupported(error)) {
          rejectUnsupported(promise, error)
          return@addOnFailureListener
        }

        promise.reject(APP_INTEGRITY_FAILED, error.message, error)
      }
  }

  /**
   * Null unless the trimmed text parses as a whole number above zero; null makes warmupProvider
   * fail before any prepare starts.
   */
  private fun cloudProjectNumber(): Long? =
    "YOUR_CLOUD_PROJECT_NUMBER"
      .trim()
      .toLongOrNull()
      ?.takeIf { it > 0L }

  private fun requestHash(bodyData: String): String {
    val digest = MessageDigest.getInstance("SHA-256")
    digest.update(bodyData.toByteArray(Charsets.UTF_8))

    // The 32-byte digest becomes 43 URL-safe characters, using - and _ and having no padding or
    // line breaks.
    return Base64.encodeToString(
      digest.digest(),
      Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
    )
  }

  // Treat any cached provider older than PROVIDER_FRESHNESS_MS as stale.
  private fun isProviderStale(): Boolean =
    SystemClock.elapsedRealtime() - tokenProviderPreparedAt >= PROVIDER_FRESHNESS_MS

  // Error codes for which Play Integrity cannot be used on this device.
  private fun isEnvironmentUnsupported(error: Exception): Boolean {
    // Other exceptions, such as the missing-project-number IllegalStateException, never count as
    // unsupported.
    if (error !is StandardIntegrityException) return false

    return when (error.errorCode) {
      -15 -> true
      -14 -> true
      -9 -> true
      -6 -> true
      -2 -> true
      -1 -> true
      else -> false
    }
  }

  /**
   * Only this error code triggers the one-time re-prepare in requestToken.
   */
  private fun isProviderInvalid(error: Exception): Boolean =
    error is StandardIntegrityException && error.errorCode == -19

  private fun rejectUnsupported(promise: Promise, error: Exception) {
    // prepareIntegrityToken, warmup and requestToken all route unsupported environments here, so
    // they share one reject code.
    debug("rejectUnsupported: falling back to Turnstile, cause=${error.message}")
    promise.reject(APP_INTEGRITY_UNSUPPORTED, error.message, error)
  }

  // Debug logging is disabled.
  private fun debug(message: String) {}

  companion object {
    const val NAME = "AppIntegrity"

    private const val TAG = "AppIntegrity"
    private const val APP_INTEGRITY_PREPARE_FAILED = "APP_INTEGRITY_PREPARE_FAILED"
    private const val APP_INTEGRITY_WARMUP_FAILED = "APP_INTEGRITY_WARMUP_FAILED"
    private const val APP_INTEGRITY_UNSUPPORTED = "APP_INTEGRITY_UNSUPPORTED"
    private const val APP_INTEGRITY_FAILED = "APP_INTEGRITY_FAILED"
    private const val PROVIDER_FRESHNESS_MS = 10L * 60L * 1000L // 10 minutes
  }
}
