package ai.belmetor.library.internal.utils.stability.handler.exception;

import ai.belmetor.library.internal.utils.stability.execution.Executable;
import ai.belmetor.library.internal.utils.stability.handler.penalty.PenaltyHandler;

import androidx.annotation.Nullable;

/**
 * Runs work so that a failure never reaches the caller: whatever it throws goes to the penalty,
 * if one is set, and is dropped otherwise.
 */
public class ExceptionHandler {

    @Nullable
    private PenaltyHandler penaltyHandler;

    public ExceptionHandler withPenalty(PenaltyHandler penaltyHandler) {
        this.penaltyHandler = penaltyHandler;
        return this;
    }

    public void execute(Executable executable) {
        try {
            executable.execute();
        } catch (Throwable throwable) {
            if (penaltyHandler != null) {
                penaltyHandler.handle(throwable);
            }
        }
    }
}
