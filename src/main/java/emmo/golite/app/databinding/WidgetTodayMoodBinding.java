/*
 * Binds the today-mood widget layout and exposes two groups of views. The empty-state group has a
 * sticker, a title and a description. The mood-state group has an icon and a name. A placeholder
 * image and a frame container are also exposed. Callers inflate the layout or pass an existing
 * root to bind, which resolves nine children in a fixed order and returns a binding with every
 * field non-null. This class sets no visibility or content; it only hands out the views.
 */
package emmo.golite.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import emmo.golite.app.R;

/**
 * WidgetTodayMoodBinding 将此布局（{@code widget_today_mood.xml}）文件的所有视图封装到一个对象中
 */
public final class WidgetTodayMoodBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * 空状态布局
   */
  @NonNull
  public final LinearLayout emptyStateLayout;

  @NonNull
  public final ImageView imvPlaceholder;

  /**
   * 空状态贴纸
   */
  @NonNull
  public final ImageView ivEmptySticker;

  /**
   * 心情图标
   */
  @NonNull
  public final ImageView ivMoodIcon;

  /**
   * 心情状态布局
   */
  @NonNull
  public final LinearLayout moodStateLayout;

  /**
   * 空状态描述
   */
  @NonNull
  public final TextView tvEmptyDesc;

  /**
   * 空状态标题
   */
  @NonNull
  public final TextView tvEmptyTitle;

  /**
   * 心情名称
   */
  @NonNull
  public final TextView tvMoodName;

  /**
   * Widget容器
   */
  @NonNull
  public final FrameLayout widgetContainer;

  private WidgetTodayMoodBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout emptyStateLayout, @NonNull ImageView imvPlaceholder,
      @NonNull ImageView ivEmptySticker, @NonNull ImageView ivMoodIcon,
      @NonNull LinearLayout moodStateLayout, @NonNull TextView tvEmptyDesc,
      @NonNull TextView tvEmptyTitle, @NonNull TextView tvMoodName,
      @NonNull FrameLayout widgetContainer) {
    this.rootView = rootView;
    this.emptyStateLayout = emptyStateLayout;
    this.imvPlaceholder = imvPlaceholder;
    this.ivEmptySticker = ivEmptySticker;
    this.ivMoodIcon = ivMoodIcon;
    this.moodStateLayout = moodStateLayout;
    this.tvEmptyDesc = tvEmptyDesc;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvMoodName = tvMoodName;
    this.widgetContainer = widgetContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTodayMoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTodayMoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView keeps the parent's layout
    // parameters on the root while letting the caller choose whether to attach. attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_today_mood, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTodayMoodBinding bind(@NonNull View rootView) {
    // 当为空视图时，容易发生空指针
    // 检查它并抛出一个带有更多信息的详细异常
    int id;
    // The labeled block is a single exit for all nine lookups. The first null breaks out with id
    // still set to that view's id. Control never falls off the end of the block, because its last
    // statement returns.
    missingId: {
      id = R.id.emptyStateLayout;
      // findChildViewById is generic. If the view with this id is not a LinearLayout, the implicit
      // cast at this assignment throws a ClassCastException instead of taking the missing-id path.
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.imv_placeholder;
      ImageView imvPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (imvPlaceholder == null) {
        break missingId;
      }

      id = R.id.ivEmptySticker;
      ImageView ivEmptySticker = ViewBindings.findChildViewById(rootView, id);
      if (ivEmptySticker == null) {
        break missingId;
      }

      id = R.id.ivMoodIcon;
      ImageView ivMoodIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMoodIcon == null) {
        break missingId;
      }

      id = R.id.moodStateLayout;
      LinearLayout moodStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (moodStateLayout == null) {
        break missingId;
      }

      id = R.id.tvEmptyDesc;
      TextView tvEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDesc == null) {
        break missingId;
      }

      id = R.id.tvEmptyTitle;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tvMoodName;
      TextView tvMoodName = ViewBindings.findChildViewById(rootView, id);
      if (tvMoodName == null) {
        break missingId;
      }

      // The search covers the root's descendants but not the root itself, so this container must
      // sit below the RelativeLayout root. In this layout the id is typed FrameLayout.
      id = R.id.widget_container;
      FrameLayout widgetContainer = ViewBindings.findChildViewById(rootView, id);
      if (widgetContainer == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after every child was found.
      return new WidgetTodayMoodBinding((RelativeLayout) rootView, emptyStateLayout, imvPlaceholder,
          ivEmptySticker, ivMoodIcon, moodStateLayout, tvEmptyDesc, tvEmptyTitle, tvMoodName,
          widgetContainer);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the absent view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
