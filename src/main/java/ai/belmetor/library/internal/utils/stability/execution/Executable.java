package ai.belmetor.library.internal.utils.stability.execution;

/**
 * A piece of work run under an {@link ai.belmetor.library.internal.utils.stability.handler.exception.ExceptionHandler}.
 */
public interface Executable {
    void execute() throws Exception;
}
