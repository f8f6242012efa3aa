package ai.belmetor.library.visualusersteps

import ai.belmetor.library.screenshot.ScreenshotCaptor

/**
 * A screenshot captor gated by the repro screenshots settings of the report types.
 */
internal interface ScreenshotCapturer : ReproCapturingProxy, ScreenshotCaptor
