/*
 * Binds the today-weight widget layout. It pairs a morning record and an evening record, each with
 * its own item layout, icon, label and weight text. These sit inside a LinearLayout container
 * under a RelativeLayout root. Both inflate variants route through bind, which resolves ten
 * children in the order of the field list and fails with a NullPointerException naming the first
 * absent id. The binding only holds references; filling in labels and values is left to the code
 * that uses it.
 */
package emmo.golite.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * WidgetTodayWeightBinding 将此布局（{@code widget_today_weight.xml}）文件的所有视图封装到一个对象中
 */
public final class WidgetTodayWeightBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * 晚 体重记录
   */
  @NonNull
  public final LinearLayout eveningWeightItem;

  @NonNull
  public final ImageView imvPlaceholder;

  /**
   * 晚 图标
   */
  @NonNull
  public final ImageView ivEveningIcon;

  /**
   * 早 图标
   */
  @NonNull
  public final ImageView ivMorningIcon;

  /**
   * 早 体重记录
   */
  @NonNull
  public final LinearLayout morningWeightItem;

  /**
   * 晚 标签
   */
  @NonNull
  public final TextView tvEveningLabel;

  /**
   * 晚 体重值
   */
  @NonNull
  public final TextView tvEveningWeight;

  /**
   * 早 标签
   */
  @NonNull
  public final TextView tvMorningLabel;

  /**
   * 早 体重值
   */
  @NonNull
  public final TextView tvMorningWeight;

  /**
   * Widget容器
   */
  @NonNull
  public final LinearLayout widgetContainer;

  private WidgetTodayWeightBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout eveningWeightItem, @NonNull ImageView imvPlaceholder,
      @NonNull ImageView ivEveningIcon, @NonNull ImageView ivMorningIcon,
      @NonNull LinearLayout morningWeightItem, @NonNull TextView tvEveningLabel,
      @NonNull TextView tvEveningWeight, @NonNull TextView tvMorningLabel,
      @NonNull TextView tvMorningWeight, @NonNull LinearLayout widgetContainer) {
    this.rootView = rootView;
    this.eveningWeightItem = eveningWeightItem;
    this.imvPlaceholder = imvPlaceholder;
    this.ivEveningIcon = ivEveningIcon;
    this.ivMorningIcon = ivMorningIcon;
    this.morningWeightItem = morningWeightItem;
    this.tvEveningLabel = tvEveningLabel;
    this.tvEveningWeight = tvEveningWeight;
    this.tvMorningLabel = tvMorningLabel;
    this.tvMorningWeight = tvMorningWeight;
    this.widgetContainer = widgetContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTodayWeightBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent supplies layout parameters and the root is not added to any
    // view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTodayWeightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, only provides layout parameters. addView below needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.widget_today_weight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTodayWeightBinding bind(@NonNull View rootView) {
    // 当为空视图时，容易发生空指针
    // 检查它并抛出一个带有更多信息的详细异常
    int id;
    // id is overwritten before each lookup, so after a break it identifies exactly the view whose
    // lookup returned null.
    missingId: {
      id = R.id.eveningWeightItem;
      LinearLayout eveningWeightItem = ViewBindings.findChildViewById(rootView, id);
      if (eveningWeightItem == null) {
        break missingId;
      }

      // imv_placeholder and widget_container are the same id names the mood widget binding uses.
      // Each lookup is scoped to the root passed in, so the shared names do not collide between
      // the two layouts.
      id = R.id.imv_placeholder;
      ImageView imvPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (imvPlaceholder == null) {
        break missingId;
      }

      id = R.id.ivEveningIcon;
      ImageView ivEveningIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEveningIcon == null) {
        break missingId;
      }

      id = R.id.ivMorningIcon;
      ImageView ivMorningIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMorningIcon == null) {
        break missingId;
      }

      id = R.id.morningWeightItem;
      LinearLayout morningWeightItem = ViewBindings.findChildViewById(rootView, id);
      if (morningWeightItem == null) {
        break missingId;
      }

      id = R.id.tvEveningLabel;
      TextView tvEveningLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEveningLabel == null) {
        break missingId;
      }

      // Evening and morning views are fetched label before weight. The order only decides which id
      // the exception reports when several views are missing.
      id = R.id.tvEveningWeight;
      TextView tvEveningWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvEveningWeight == null) {
        break missingId;
      }

      id = R.id.tvMorningLabel;
      TextView tvMorningLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMorningLabel == null) {
        break missingId;
      }

      id = R.id.tvMorningWeight;
      TextView tvMorningWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvMorningWeight == null) {
        break missingId;
      }

      // Here widget_container is a LinearLayout, unlike the FrameLayout with the same id in the
      // mood layout. A view of another type at this id fails the implicit cast with a
      // ClassCastException.
      id = R.id.widget_container;
      LinearLayout widgetContainer = ViewBindings.findChildViewById(rootView, id);
      if (widgetContainer == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is only detected once every child lookup
      // has succeeded.
      return new WidgetTodayWeightBinding((RelativeLayout) rootView, eveningWeightItem,
          imvPlaceholder, ivEveningIcon, ivMorningIcon, morningWeightItem, tvEveningLabel,
          tvEveningWeight, tvMorningLabel, tvMorningWeight, widgetContainer);
    }
    // The message carries the resource name of the id left in the variable by the failing step.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
