/*
 * Stores session replay metadata. Callers can register through addListener, which takes an
 * SRSessionMetadata, list all entries or those matching tags, save a batch of session ids with an
 * end time and user attributes, replace one session id with another, or delete one.
 */
package ai.belmetor.library.sessionreplay;

import org.jetbrains.annotations.NotNull;

import java.util.List;


public interface SessionStore {

    void addListener(@NotNull SRSessionMetadata listener);

    @NotNull
    List<SRSessionMetadata> listAll();

    @NotNull
    List<SRSessionMetadata> listByTags(@NotNull String... tags);

    void saveAll(@NotNull List<String> sessions, @NotNull String endTime, @NotNull String userAttributes);

    void replace(@NotNull String oldSessionId, @NotNull String newSessionId);

    void delete(@NotNull String sessionId);
}
