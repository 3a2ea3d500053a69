/*
 * Gives typed access to one item layout: two image views and a text view under a LinearLayout
 * root. inflate builds the view tree and hands it to bind. bind looks up the three children and
 * stops at the first one that is absent.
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

public final class WidgetWeightMoodCalendarItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dayTodayBorder;

  @NonNull
  public final ImageView ivMood;

  @NonNull
  public final TextView tvWeight;

  private WidgetWeightMoodCalendarItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dayTodayBorder, @NonNull ImageView ivMood, @NonNull TextView tvWeight) {
    this.rootView = rootView;
    this.dayTodayBorder = dayTodayBorder;
    this.ivMood = ivMood;
    this.tvWeight = tvWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetWeightMoodCalendarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetWeightMoodCalendarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so passing the parent only shapes the root's layout
    // parameters; attachToParent set to true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.widget_weight_mood_calendar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetWeightMoodCalendarItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order dayTodayBorder, ivMood, tvWeight, and id is set before each one, so
    // when several views are missing only the first in that order is named.
    missingId: {
      id = R.id.dayTodayBorder;
      ImageView dayTodayBorder = ViewBindings.findChildViewById(rootView, id);
      if (dayTodayBorder == null) {
        break missingId;
      }

      id = R.id.ivMood;
      ImageView ivMood = ViewBindings.findChildViewById(rootView, id);
      if (ivMood == null) {
        break missingId;
      }

      id = R.id.tvWeight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      // This binding keeps no extra field for the root; the cast throws a ClassCastException if
      // the passed view is not a LinearLayout.
      return new WidgetWeightMoodCalendarItemBinding((LinearLayout) rootView, dayTodayBorder, ivMood,
          tvWeight);
    }
    // Resources.getResourceName turns the id into a package:type/entry string, so the message
    // names the view rather than printing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
