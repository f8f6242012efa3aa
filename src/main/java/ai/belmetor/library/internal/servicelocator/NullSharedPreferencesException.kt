package ai.belmetor.library.internal.servicelocator

/**
 * Reported when the SDK's preferences could not be opened.
 */
class NullSharedPreferencesException : Exception("The SDK's shared preferences are null")
