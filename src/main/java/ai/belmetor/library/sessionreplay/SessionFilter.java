/*
 * Filter that decides through accepts whether a SessionLog passes.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.model.SessionLog;

public interface SessionFilter extends BaseFilter {

    boolean accepts(SessionLog input);
}
