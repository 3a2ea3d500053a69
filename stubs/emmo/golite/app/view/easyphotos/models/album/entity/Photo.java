// Stand-in for EasyPhotos' Photo (vendored sources absent): one picked image, as EasyPhotos.start
// builds it from a file.
package emmo.golite.app.view.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public String name;
    public Uri uri;
    public String path;
    public int width;
    public int height;
    public long size;
    /** MIME type, e.g. "image/jpeg". */
    public String type;

    public Photo(String name, Uri uri, String path, int width, int height, long size, String type) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.width = width;
        this.height = height;
        this.size = size;
        this.type = type;
    }

    @Override public String toString() {
        return "Photo{name='" + name + "', path='" + path + "', " + width + "x" + height + ", size=" + size + ", type='" + type + "'}";
    }
}
