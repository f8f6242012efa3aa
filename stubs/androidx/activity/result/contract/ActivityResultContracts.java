// Stand-in for androidx.activity's ActivityResultContracts (AAR only): GetContent, StartActivityForResult, PickVisualMedia.
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.PickVisualMediaRequest;

public final class ActivityResultContracts {
  private ActivityResultContracts() {}

  private static Uri uriOf(int resultCode, Intent intent) {
    return intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
  }

  public static class GetContent extends ActivityResultContract<String, Uri> {
    @Override
    public Intent createIntent(Context context, String input) {
      return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(input);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
      return uriOf(resultCode, intent);
    }
  }

  public static final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
    @Override
    public Intent createIntent(Context context, Intent input) {
      return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
      return new ActivityResult(resultCode, intent);
    }
  }

  /** The system photo picker (API 33+); ImageAndVideo.INSTANCE is the image-and-video media type. */
  public static class PickVisualMedia extends ActivityResultContract<PickVisualMediaRequest, Uri> {
    public interface VisualMediaType {}

    public static final class ImageAndVideo implements VisualMediaType {
      public static final ImageAndVideo INSTANCE = new ImageAndVideo();

      private ImageAndVideo() {}
    }

    @Override
    public Intent createIntent(Context context, PickVisualMediaRequest input) {
      // The request's media type is ignored and ACTION_PICK_IMAGES is used on each API level,
      // while androidx sets the MIME type and falls back where that picker is absent.
      return new Intent(MediaStore.ACTION_PICK_IMAGES);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
      return uriOf(resultCode, intent);
    }
  }
}
