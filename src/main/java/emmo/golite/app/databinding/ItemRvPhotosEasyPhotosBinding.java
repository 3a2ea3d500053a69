/*
 * Wraps the views of one photo-list item layout in typed fields, so callers avoid repeated id
 * lookups. Callers either inflate the layout with an inflate method or pass an already inflated
 * root to bind. Both paths end in bind, which resolves six child views in a fixed order and builds
 * the binding. A missing child stops construction with a NullPointerException naming the first
 * absent id, so every field of a returned binding is non-null.
 */
package emmo.golite.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import emmo.golite.app.R;
import emmo.golite.app.view.easyphotos.ui.widget.PressedImageView;

/**
 * ItemRvPhotosEasyPhotosBinding 将此布局（{@code item_rv_photos_easy_photos.xml}）文件的所有视图封装到一个对象中
 */
public final class ItemRvPhotosEasyPhotosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imvLive;

  /**
   * 照片
   */
  @NonNull
  public final PressedImageView ivPhoto;

  /**
   * 播放
   */
  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final TextView tvSelector;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final View vSelector;

  private ItemRvPhotosEasyPhotosBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imvLive,
      @NonNull PressedImageView ivPhoto, @NonNull ImageView ivPlay, @NonNull TextView tvSelector,
      @NonNull TextView tvType, @NonNull View vSelector) {
    this.rootView = rootView;
    this.imvLive = imvLive;
    this.ivPhoto = ivPhoto;
    this.ivPlay = ivPlay;
    this.tvSelector = tvSelector;
    this.tvType = tvType;
    this.vSelector = vSelector;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRvPhotosEasyPhotosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRvPhotosEasyPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attachToRoot false lets the parent supply layout
    // parameters while attaching is left to the next step. When attachToParent is true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_rv_photos_easy_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRvPhotosEasyPhotosBinding bind(@NonNull View rootView) {
    // 当为空视图时，容易发生空指针
    // 检查它并抛出一个带有更多信息的详细异常
    int id;
    // Each step writes id before its lookup. When a lookup returns null and breaks out of the
    // block, id still holds the view that was not found. If several views are absent, the first in
    // this order is the one reported.
    missingId: {
      id = R.id.imv_live;
      ImageView imvLive = ViewBindings.findChildViewById(rootView, id);
      if (imvLive == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      PressedImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.tv_selector;
      TextView tvSelector = ViewBindings.findChildViewById(rootView, id);
      if (tvSelector == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.v_selector;
      View vSelector = ViewBindings.findChildViewById(rootView, id);
      if (vSelector == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. A root that is not a ConstraintLayout fails
      // this cast with a ClassCastException rather than the missing-view error.
      return new ItemRvPhotosEasyPhotosBinding((ConstraintLayout) rootView, imvLive, ivPhoto, ivPlay,
          tvSelector, tvType, vSelector);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
