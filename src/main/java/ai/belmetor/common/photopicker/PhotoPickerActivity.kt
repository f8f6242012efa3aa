/*
 * Lets the user pick one image or video and returns its URI to the caller as the result Intent's
 * data. onCreate registers three launchers and, on first creation only, opens the photo picker. If
 * launching that throws, it falls back to an ACTION_PICK intent limited to images and videos; if
 * that throws too, it falls back to a GetContent request for images, and cancels when that also
 * fails. Each result callback and each final failure finishes the activity.
 */
package ai.belmetor.common.photopicker

import ai.belmetor.coreui.utils.StatusBarUtils
import ai.belmetor.library._InstabugActivity
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class PhotoPickerActivity : ComponentActivity(), _InstabugActivity {
    private lateinit var pickMedia: ActivityResultLauncher<PickVisualMediaRequest>
    private lateinit var legacyPickMedia: ActivityResultLauncher<Intent>
    private lateinit var fallbackPickMedia: ActivityResultLauncher<String>

    private fun registerGetContentLauncher() = registerForActivityResult(ActivityResultContracts.GetContent(), ::onUriReady)

    private fun onUriReady(uri: Uri?) {
        // RESULT_OK is sent even for a null uri, which the photo picker and GetContent deliver
        // when the user backs out, so callers must check the data.
        setResult(Activity.RESULT_OK, Intent().setData(uri))
        finish()
    }

    private fun registerLegacyPickLauncher() = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data
            onUriReady(uri)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun registerPickVisualMediaLauncher() = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), ::onUriReady)

    private fun launchFallbackPicker() {
        try {
            fallbackPickMedia.launch("image/*")
        } catch (_: Exception) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun launchLegacyPicker() {
        try {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setType("*/*")
            intent.putExtra(
                Intent.EXTRA_MIME_TYPES,
                arrayOf("image/*", "video/*")
            )
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            legacyPickMedia.launch(intent)
        } catch (_: Exception) {
            launchFallbackPicker()
        }
    }

    private fun launchPickMedia() {
        try {
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE))
        } catch (_: Exception) {
            launchLegacyPicker()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBarForDialog(this)

        // Registered on every creation, including recreation, because AndroidX requires
        // registration before the activity starts; a result from a pick started before recreation
        // is then delivered to these new registrations.
        pickMedia = registerPickVisualMediaLauncher()
        legacyPickMedia = registerLegacyPickLauncher()
        fallbackPickMedia = registerGetContentLauncher()

        // Launching only without saved state keeps a recreated activity from opening a second
        // picker while the first result is still pending.
        if (savedInstanceState == null) {
            launchPickMedia()
        }
    }
}
