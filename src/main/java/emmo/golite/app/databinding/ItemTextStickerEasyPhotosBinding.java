/*
 * Binds the text-sticker item layout, whose root frame holds a single text view reached through
 * the puzzle field. Both inflate paths finish in bind, which looks up that one child and throws a
 * NullPointerException with its resource name when it is absent.
 */
package emmo.golite.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import emmo.golite.app.R;

/**
 * ItemTextStickerEasyPhotosBinding 将此布局（{@code item_text_sticker_easy_photos.xml}）文件的所有视图封装到一个对象中
 */
public final class ItemTextStickerEasyPhotosBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * 拼图
   */
  @NonNull
  public final TextView puzzle;

  private ItemTextStickerEasyPhotosBinding(@NonNull FrameLayout rootView,
      @NonNull TextView puzzle) {
    this.rootView = rootView;
    this.puzzle = puzzle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextStickerEasyPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextStickerEasyPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters here; attaching happens below and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_text_sticker_easy_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextStickerEasyPhotosBinding bind(@NonNull View rootView) {
    // 当为空视图时，容易发生空指针
    // 检查它并抛出一个带有更多信息的详细异常
    int id;
    missingId: {
      id = R.id.puzzle;
      TextView puzzle = ViewBindings.findChildViewById(rootView, id);
      if (puzzle == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws a ClassCastException.
      return new ItemTextStickerEasyPhotosBinding((FrameLayout) rootView, puzzle);
    }
    // Only one id is ever assigned, so the name reported is always that of the puzzle view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
