/*
 * Maps a log's logType string to the integer code from the replay configurations.
 */
package ai.belmetor.library.sessionreplay.model

import ai.belmetor.library.sessionreplay.di.SessionReplayLocator

internal fun SessionLog.getLogTypeCode(): Int {
    return SessionReplayLocator.replayConfigurations.getCode(this.logType)
}
