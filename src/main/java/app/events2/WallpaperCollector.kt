package app.events2

import android.app.WallpaperManager
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class WallpaperCollector(private val context: Context, private val owner: DeviceInfoEvent, private val json: JSONObject) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.filterConfig.value.isEnabled("liveWallpaper")) {
            // The package of the live wallpaper; an empty string for a still image.
            json.put("liveWallpaper", runCatching { WallpaperManager.getInstance(context).wallpaperInfo?.packageName ?: "" }.getOrNull())
        }
    }
}
