package ai.belmetor.library.internal.storage.operation;

import java.io.IOException;

/**
 * A write to disk that {@link ai.belmetor.library.internal.storage.DiskUtils} runs with a context.
 */
public interface DiskOperation<Out, In> {
    Out execute(In input) throws IOException;
}
