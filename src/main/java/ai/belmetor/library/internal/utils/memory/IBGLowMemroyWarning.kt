/*
 * Defines an exception type that carries only a message.
 */
package ai.belmetor.library.internal.utils.memory

class IBGLowMemroyWarning(message: String) : Exception(message)
