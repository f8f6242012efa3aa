package ai.belmetor.library.common.composition

/**
 * Checks that the receiver is not null and satisfies the condition
 *
 * @param condition that needs to be satisfied
 */
infix fun <T : Any> T?.validate(condition: (T) -> Boolean): Boolean = this?.takeIf(condition) != null

// Walks from the receiver down through its children and checks if any of them satisfies the condition
infix fun <T> Composite<*>.any(condition: (T) -> Boolean): Boolean {
    // The receiver itself is tested first, and then each child in turn.
    var current: Any? = this
    while (current != null) {
        if (condition(current as T)) {
            return true
        }
        current = current.nextChild()
    }
    return false
}

/**
 * A value that is not a Composite has no child, so the walk in any stops there.
 */
fun Any.nextChild(): Any? = if (this is Composite<*>) child() else null
