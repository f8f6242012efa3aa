/*
 * Pairs an Android Picture with a Compose offset as immutable values.
 */
package session.replay

import android.graphics.Picture
import androidx.compose.ui.geometry.Offset

data class PictureData(val picture: Picture, val offset: Offset)
