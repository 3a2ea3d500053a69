// Stand-in for EasyPhotos (HuanTanSheng/EasyPhotos), which the app vendored into this package but
// whose sources are absent. No album UI: start(callback) picks the newest images (by modification
// time) in the app's external-files "Pictures" folder, getExternalFilesDir(DIRECTORY_PICTURES),
// up to setCount(n) of them, and calls onResult(photos, false) with their real path/uri/size and
// bounds-decoded width/height at once; with no image there, onCancel(). A test puts image files in
// that folder before the tap. createAlbum returns this builder (the real one an AlbumBuilder).
package emmo.golite.app.view.easyphotos;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import emmo.golite.app.view.easyphotos.callback.SelectCallback;
import emmo.golite.app.view.easyphotos.models.album.entity.Photo;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class EasyPhotos {
    private final Activity activity;
    private int count = 1;

    private EasyPhotos(Activity activity) { this.activity = activity; }

    /** isShowCamera, useWidth and the engine only shape the real album UI; there is none here. */
    public static EasyPhotos createAlbum(Activity activity, boolean isShowCamera, boolean useWidth, GlideEngine imageEngine) {
        return new EasyPhotos(activity);
    }

    /** The real album uses it for camera shots; there is no camera here. */
    public EasyPhotos setFileProviderAuthority(String fileProviderAuthority) { return this; }

    public EasyPhotos setCount(int selectorMaxCount) {
        count = selectorMaxCount;
        return this;
    }

    public void start(SelectCallback callback) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        ArrayList<Photo> photos = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File f : files) {
                if (photos.size() >= count) break;
                String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                if (!f.isFile() || !ext.matches("jpe?g|png|webp|gif|bmp|heic")) continue;
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getPath(), o);
                if (o.outWidth <= 0 || o.outHeight <= 0) continue;
                String type = o.outMimeType != null ? o.outMimeType : "image/" + (ext.equals("jpg") ? "jpeg" : ext);
                photos.add(new Photo(name, Uri.fromFile(f), f.getPath(), o.outWidth, o.outHeight, f.length(), type));
            }
        }
        if (photos.isEmpty()) callback.onCancel(); else callback.onResult(photos, false);
    }
}
