/*
 * Wraps an inflated calendar layout whose root is a LinearLayout and exposes its row containers as
 * final fields, so callers reach them without repeated findViewById calls. Both inflate methods
 * build the view tree from the layout resource and pass it to bind. bind resolves each required
 * child in a fixed order and then builds the instance. bind can also be called directly on a tree
 * inflated elsewhere. The object only holds these references and never reassigns them.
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

public final class WidgetWeightMoodCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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
   * Same object as the root view: bind assigns the cast root here instead of searching for it
   * among the children.
   */
  @NonNull
  public final LinearLayout widgetContainer;

  private WidgetWeightMoodCalendarBinding(@NonNull LinearLayout rootView,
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
  public static WidgetWeightMoodCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetWeightMoodCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's XML layout parameters are resolved against it, but
    // attaching is left to the next step; when attachToParent is true the parent must be non-null,
    // or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.widget_weight_mood_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetWeightMoodCalendarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the first view
    // missing in this order; the code after the block runs only after such a break.
    missingId: {
      id = R.id.calendarRows;
      LinearLayout calendarRows = ViewBindings.findChildViewById(rootView, id);
      if (calendarRows == null) {
        break missingId;
      }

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

      // The root is cast rather than looked up, so a root that is not a LinearLayout fails here
      // with a ClassCastException instead of the missing-id message.
      LinearLayout widgetContainer = (LinearLayout) rootView;

      return new WidgetWeightMoodCalendarBinding((LinearLayout) rootView, calendarRows, row0, row1,
          row2, row3, row4, row5, widgetContainer);
    }
    // Example: if row3 is absent, row0 to row2 are found, id still holds R.id.row3, and the
    // message ends with a resource name of the form package:id/row3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
