/*
 * Holds the FlutterPresenceCheck result, computed lazily and published once even if threads race.
 * It also holds the fully qualified names of Flutter's surface, texture and image view classes as
 * a read-only set of strings.
 */
package session.replay;

import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class SurfaceViewTypes {
    public static final Lazy viewSurfaceLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, FlutterPresenceCheck.INSTANCE);

    public static final Set flutterSurfaceClasses = kotlin.collections.SetsKt.setOf(new String[]{"io.flutter.embedding.android.FlutterSurfaceView", "io.flutter.embedding.android.FlutterTextureView", "io.flutter.embedding.android.FlutterImageView"});
}
