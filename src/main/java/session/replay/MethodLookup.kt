/*
 * Looks up a class's own declared getRoot method with the given parameter types and makes it
 * accessible. Any failure except cancellation yields null.
 */
package session.replay

import java.lang.reflect.Method
import java.util.concurrent.CancellationException

internal object MethodLookup {
    fun Class<*>.findGetRootMethod(vararg parameterTypes: Class<*>): Method? {
        return try {
            // getDeclaredMethod only sees methods declared on this exact class, not inherited
            // ones.
            getDeclaredMethod("getRoot", *parameterTypes).apply { isAccessible = true }
        } catch (t: Throwable) {
            if (t is CancellationException) {
                throw t
            }
            null
        }
    }
}
