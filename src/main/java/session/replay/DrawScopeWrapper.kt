package session.replay

/**
 * A draw scope over [drawParams]: the canvas, size, density and layout direction a Compose node
 * draws with.
 */
internal class DrawScopeWrapper(val drawParams: DrawParams)
