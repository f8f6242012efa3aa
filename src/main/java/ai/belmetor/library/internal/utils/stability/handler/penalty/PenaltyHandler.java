package ai.belmetor.library.internal.utils.stability.handler.penalty;

/**
 * What an {@link ai.belmetor.library.internal.utils.stability.handler.exception.ExceptionHandler}
 * does with a failure it caught.
 */
public interface PenaltyHandler {
    void handle(Throwable throwable);
}
