/*
 * An empty abstract class with no fields or methods.
 */
package ai.belmetor.bug.invocation.invoker;

public abstract class InvocationHandlerBase {
}
