/*
 * Holds a step preview's title, screenshot URI and screen name, and converts it to and from a
 * Bundle through toBundle and the Bundle.fromBundle extension, using the same three keys both
 * ways.
 */
package ai.belmetor.bug.view.visualusersteps.steppreview

import android.os.Bundle

class StepPreviewData(
    private val title: String,
    private val screenShotUri: String,
    private val screenName: String
) {
    
    fun getScreenName(): String = this.screenName
    
    fun getScreenShotUri(): String = this.screenShotUri
    
    fun getTitle(): String = this.title
    
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString(BUNDLE_TITLE_KEY, title)
            putString(BUNDLE_SCREEN_NAME_KEY, screenName)
            putString(BUNDLE_SCREEN_SHOT_URI_KEY, screenShotUri)
        }
    }
    
    companion object {
        private const val BUNDLE_TITLE_KEY = "title"
        private const val BUNDLE_SCREEN_NAME_KEY = "screen_name"
        private const val BUNDLE_SCREEN_SHOT_URI_KEY = "uri"
        
        @JvmStatic
        fun Bundle.fromBundle(): StepPreviewData {
            val title = getString(BUNDLE_TITLE_KEY, "")
            val screenName = getString(BUNDLE_SCREEN_NAME_KEY, "")
            val screenShotUri = getString(BUNDLE_SCREEN_SHOT_URI_KEY, "")
            
            return StepPreviewData(title, screenShotUri, screenName)
        }
    }
}
