// Stand-in for androidx.activity's PickVisualMediaRequest (AAR only).
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts;

public final class PickVisualMediaRequest {
  private final ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType;

  /**
   * androidx gives this class no public constructor.
   */
  public PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
    this.mediaType = mediaType;
  }

  public ActivityResultContracts.PickVisualMedia.VisualMediaType getMediaType() {
    return mediaType;
  }
}
