/*
 * An empty abstract class that declares nothing at all.
 */
package ai.belmetor.bug.invocation.invoker;

public abstract class InvocationHandlerStub {
}
