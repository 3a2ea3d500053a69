/*
 * Binds the weight-calendar widget layout. It has a LinearLayout root that is also exposed as
 * widgetContainer, a calendarRows container, and six row layouts, row0 through row5. bind looks up
 * calendarRows and the rows as descendants of the root in that order. It then reuses the root for
 * the container field, so getRoot and widgetContainer return the same object.
 */
package emmo.golite.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import emmo.golite.app.R;

/**
 * WidgetWeightCalendarBinding 将此布局（{@code widget_weight_calendar.xml}）文件的所有视图封装到一个对象中
 */
public final class WidgetWeightCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * 日历行容器
   */
  @NonNull
  public final LinearLayout calendarRows;

  @NonNull
  public final LinearLayout row0;

  @NonNull
  public final LinearLayout row1;

  @NonNull
  public final LinearLayout row2;

  @NonNull
  public final LinearLayout row3;

  @NonNull
  public final LinearLayout row4;

  @NonNull
  public final LinearLayout row5;

  /**
   * Widget容器（即根布局）
   */
  @NonNull
  public final LinearLayout widgetContainer;

  private WidgetWeightCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout calendarRows, @NonNull LinearLayout row0, @NonNull LinearLayout row1,
      @NonNull LinearLayout row2, @NonNull LinearLayout row3, @NonNull LinearLayout row4,
      @NonNull LinearLayout row5, @NonNull LinearLayout widgetContainer) {
    this.rootView = rootView;
    this.calendarRows = calendarRows;
    this.row0 = row0;
    this.row1 = row1;
    this.row2 = row2;
    this.row3 = row3;
    this.row4 = row4;
    this.row5 = row5;
    this.widgetContainer = widgetContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetWeightCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetWeightCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is a separate step so the parent's layout parameters still apply when
    // attachToParent is false. A true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_weight_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetWeightCalendarBinding bind(@NonNull View rootView) {
    // 当为空视图时，容易发生空指针
    // 检查它并抛出一个带有更多信息的详细异常
    int id;
    // Seven lookups run inside this block. The eighth field needs none, so it can never be the id
    // reported missing.
    missingId: {
      id = R.id.calendarRows;
      LinearLayout calendarRows = ViewBindings.findChildViewById(rootView, id);
      if (calendarRows == null) {
        break missingId;
      }

      // Each row has its own id rather than being found by position, so every one of row0 to row5
      // must exist. Otherwise bind fails, naming the first missing row.
      id = R.id.row0;
      LinearLayout row0 = ViewBindings.findChildViewById(rootView, id);
      if (row0 == null) {
        break missingId;
      }

      id = R.id.row1;
      LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.row2;
      LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }

      id = R.id.row3;
      LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
      if (row3 == null) {
        break missingId;
      }

      id = R.id.row4;
      LinearLayout row4 = ViewBindings.findChildViewById(rootView, id);
      if (row4 == null) {
        break missingId;
      }

      id = R.id.row5;
      LinearLayout row5 = ViewBindings.findChildViewById(rootView, id);
      if (row5 == null) {
        break missingId;
      }

      // The Javadoc marks this container as the root layout, so it is taken from rootView by cast.
      // A child lookup searches only below the root and would not find it.
      LinearLayout widgetContainer = (LinearLayout) rootView;

      // The first and last arguments are the same object, so getRoot and widgetContainer stay
      // interchangeable.
      return new WidgetWeightCalendarBinding((LinearLayout) rootView, calendarRows, row0, row1, row2,
          row3, row4, row5, widgetContainer);
    }
    // Only calendarRows or one of the six rows can be named here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
