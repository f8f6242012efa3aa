package ai.belmetor.apm.di

/**
 * Supplies a dependency on demand; each call may build a new value or hand out a cached one.
 */
fun interface DependencyProvider<T> {
    operator fun invoke(): T
}
