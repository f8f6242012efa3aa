package ai.belmetor.library.sessionreplay;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface SessionStore {

    void addListener(@NotNull SessionMetadata2 listener);

    @NotNull
    List listAll();

    @NotNull
    List listByTags(@NotNull String... tags);

    /**
     * Saves all given sessions with one shared end time and attributes string.
     */
    void saveAll(@NotNull List sessions, @NotNull String endTime, @NotNull String userAttributes);

    void replace(@NotNull String oldSessionId, @NotNull String newSessionId);

    void delete(@NotNull String sessionId);
}
