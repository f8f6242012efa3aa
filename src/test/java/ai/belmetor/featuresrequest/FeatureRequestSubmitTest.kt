package ai.belmetor.featuresrequest

import ai.belmetor.featuresrequest.ui.newfeature.FeatureRequestPresenter
import ai.belmetor.featuresrequest.ui.newfeature.FeatureRequestView
import ai.belmetor.library.core.InstabugCore
import android.os.Looper
import com.mellador.MainApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BelmetorBackend

@RunWith(RobolectricTestRunner::class)
class FeatureRequestSubmitTest {
    private class Form : FeatureRequestView {
        var finished = false
        var error: Int? = null
        override fun showEmailField() {}
        override fun showFeatureFields() {}
        override fun getEmail() = "ann@example.com"
        override fun setEmail(email: String?) {}
        override fun getUsername() = "Ann"
        override fun setUsername(username: String?) {}
        override fun setCommentsEnabled(enabled: Boolean) {}
        override fun getTitle() = "Offline mode"
        override fun getDescription() = "Keep working on the train"
        override fun getSelectedFeature() = "Offline mode"
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun showError(messageRes: Int) {
            error = messageRes
        }
        override fun finishActivity() {
            finished = true
        }
    }

    @Test
    fun aFeatureSubmittedFromTheFormReachesTheBackendAndClosesIt() {
        RuntimeEnvironment.getApplication() as MainApplication
        assertNotNull(InstabugCore.getXPlugin(FeaturesRequestPlugin::class.java))
        BelmetorBackend.start(38080).use { backend ->
            val form = Form()
            FeatureRequestPresenter(form).submitFeatureRequest()
            val sent = JSONObject(backend.await("/feature_reqs", 1, 5_000).single().body)
            assertEquals("Offline mode", sent.getString("title"))
            val end = System.currentTimeMillis() + 5_000
            while (!form.finished && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(form.finished)
        }
    }
}
