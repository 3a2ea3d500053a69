// Stand-in for the app's GlideEngine, EasyPhotos' Glide-backed image engine (vendored sources
// absent). With no album UI there are no thumbnails to load; it is only the singleton that
// EasyPhotos.createAlbum takes.
package emmo.golite.app.view.easyphotos;

public final class GlideEngine {
    private static final GlideEngine INSTANCE = new GlideEngine();

    private GlideEngine() { }

    public static GlideEngine getInstance() { return INSTANCE; }
}
