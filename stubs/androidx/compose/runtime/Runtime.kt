// Stand-in for Jetpack Compose runtime (androidx.compose.runtime): state, remember and effects without a composer.
package androidx.compose.runtime

import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.PROPERTY_GETTER)
annotation class Composable

interface State<out T> {
    val value: T
}

interface MutableState<T> : State<T> {
    override var value: T
}

private class SimpleMutableState<T>(@Volatile override var value: T) : MutableState<T>

fun <T> mutableStateOf(value: T): MutableState<T> = SimpleMutableState(value)

operator fun <T> State<T>.getValue(thisObj: Any?, property: KProperty<*>): T = value

/** Without a composer nothing is kept between calls: the value is computed each time. */
inline fun <T> remember(calculation: () -> T): T = calculation()

/** Runs [block] on the main thread; without a composer there is no leaving the composition to cancel it. */
fun LaunchedEffect(key1: Any?, block: suspend CoroutineScope.() -> Unit) {
    CoroutineScope(Dispatchers.Main.immediate).launch(block = block)
}

fun LaunchedEffect(key1: Any?, key2: Any?, block: suspend CoroutineScope.() -> Unit) {
    CoroutineScope(Dispatchers.Main.immediate).launch(block = block)
}
