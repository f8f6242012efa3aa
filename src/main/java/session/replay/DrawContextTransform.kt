package session.replay

/**
 * The draw transform of [drawContext], which [ComposeDrawScopeAdapter.a] hands out.
 */
internal class DrawContextTransform(private val drawContext: R0.d) : R0.h
