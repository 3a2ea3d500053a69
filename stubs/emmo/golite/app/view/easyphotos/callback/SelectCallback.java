// Stand-in for EasyPhotos' SelectCallback (vendored sources absent); see EasyPhotos.start.
package emmo.golite.app.view.easyphotos.callback;

import emmo.golite.app.view.easyphotos.models.album.entity.Photo;
import java.util.ArrayList;

public abstract class SelectCallback {
    public abstract void onResult(ArrayList<Photo> photos, boolean isOriginal);

    public abstract void onCancel();
}
