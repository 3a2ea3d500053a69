// Stand-in for EasyPhotos' PressedImageView (vendored sources absent), the album grid's thumbnail
// (item_rv_photos_easy_photos): an ImageView that shrinks a little while pressed.
package emmo.golite.app.view.easyphotos.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PressedImageView extends ImageView {
    public PressedImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? 0.97f : 1f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
