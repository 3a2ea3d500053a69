/*
 * Binds one day cell of the weight calendar widget. The cell has two images, for the day
 * background and the today border, and text views for the day, the weight and the weight change,
 * all under a LinearLayout root. bind resolves the five children in field order and throws a
 * NullPointerException naming the first absent id, so a returned binding has every field set.
 */
package emmo.golite.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import emmo.golite.app.R;

/**
 * WidgetWeightCalendarItemBinding 将此布局（{@code widget_weight_calendar_item.xml}）文件的所有视图封装到一个对象中
 */
public final class WidgetWeightCalendarItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * 日期背景
   */
  @NonNull
  public final ImageView dayBackground;

  /**
   * 日期今日边框
   */
  @NonNull
  public final ImageView dayTodayBorder;

  /**
   * 日期
   */
  @NonNull
  public final TextView tvDay;

  /**
   * 体重值
   */
  @NonNull
  public final TextView tvWeight;

  /**
   * 体重变化
   */
  @NonNull
  public final TextView tvWeightChange;

  private WidgetWeightCalendarItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dayBackground, @NonNull ImageView dayTodayBorder, @NonNull TextView tvDay,
      @NonNull TextView tvWeight, @NonNull TextView tvWeightChange) {
    this.rootView = rootView;
    this.dayBackground = dayBackground;
    this.dayTodayBorder = dayTodayBorder;
    this.tvDay = tvDay;
    this.tvWeight = tvWeight;
    this.tvWeightChange = tvWeightChange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetWeightCalendarItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the caller must add the returned root to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetWeightCalendarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that attaching is controlled only by attachToParent. When that
    // flag is true, parent must be non-null.
    View root = inflater.inflate(R.layout.widget_weight_calendar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetWeightCalendarItemBinding bind(@NonNull View rootView) {
    // 当为空视图时，容易发生空指针
    // 检查它并抛出一个带有更多信息的详细异常
    int id;
    // The labeled block gives all five lookups one failure exit. A null result breaks out with id
    // still naming that view, and success returns from inside the block.
    missingId: {
      id = R.id.dayBackground;
      ImageView dayBackground = ViewBindings.findChildViewById(rootView, id);
      if (dayBackground == null) {
        break missingId;
      }

      id = R.id.dayTodayBorder;
      ImageView dayTodayBorder = ViewBindings.findChildViewById(rootView, id);
      if (dayTodayBorder == null) {
        break missingId;
      }

      id = R.id.tvDay;
      TextView tvDay = ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      id = R.id.tvWeight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      // A view of the wrong type at any of these ids fails the implicit generic cast with a
      // ClassCastException, not the missing-view exception.
      id = R.id.tvWeightChange;
      TextView tvWeightChange = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightChange == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast runs only after all five children were found.
      return new WidgetWeightCalendarItemBinding((LinearLayout) rootView, dayBackground,
          dayTodayBorder, tvDay, tvWeight, tvWeightChange);
    }
    // getResourceName converts the stored id to its resource name, so the message says which of
    // the five cell views is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
