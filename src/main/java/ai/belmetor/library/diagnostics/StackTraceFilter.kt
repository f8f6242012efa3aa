package ai.belmetor.library.diagnostics

/**
 * This is a plain prefix match, so any class name beginning with this string counts.
 */
private fun isBelmetorFrame(ste: StackTraceElement): Boolean = ste.className.startsWith("ai.belmetor")

/**
 * A null array, or one holding only null elements, gives false.
 */
fun containsBelmetorFrame(arr: Array<out StackTraceElement?>?): Boolean =
    arr?.asSequence()?.filterNotNull()?.any { isBelmetorFrame(it) } ?: false

// Skips IBGDiagnostics frames and the first remaining frame before looking for a Belmetor frame
fun containsBelmetorCaller(arr: Array<out StackTraceElement?>?): Boolean =
    arr?.asSequence()?.filterNotNull()?.filter { !it.className.contains("IBGDiagnostics") }?.drop(1)
        ?.any { isBelmetorFrame(it) } ?: false
