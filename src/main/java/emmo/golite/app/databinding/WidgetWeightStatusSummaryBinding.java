/*
 * Holds typed references to a status summary layout whose root is a LinearLayout: image views,
 * nested LinearLayouts, one ProgressBar and text views. Both inflate methods produce the view tree
 * from the layout resource and pass it to bind. bind makes 26 child lookups in a fixed order,
 * stops at the first absent view, and otherwise passes every result to the private constructor.
 * Callers then read the public final fields to fill in the widget; the binding holds no other
 * state and never reassigns its references.
 */
package emmo.golite.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import emmo.golite.app.R;

public final class WidgetWeightStatusSummaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEveningWeight;

  @NonNull
  public final ImageView ivMood;

  @NonNull
  public final ImageView ivMorningWeight;

  @NonNull
  public final ImageView ivPeriod;

  @NonNull
  public final ImageView ivPoop;

  @NonNull
  public final ImageView ivSleep;

  @NonNull
  public final ImageView ivSport;

  @NonNull
  public final LinearLayout llEmptyStatus;

  @NonNull
  public final LinearLayout llMood;

  @NonNull
  public final LinearLayout llPeriod;

  @NonNull
  public final LinearLayout llPoop;

  @NonNull
  public final LinearLayout llSleep;

  @NonNull
  public final LinearLayout llSport;

  @NonNull
  public final LinearLayout llStatusContent;

  /**
   * The only ProgressBar in the binding; like every other field it is guaranteed non-null once
   * bind returns.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvAdjustedValue;

  @NonNull
  public final TextView tvDistanceValue;

  @NonNull
  public final TextView tvEveningWeight;

  @NonNull
  public final TextView tvMoodLabel;

  @NonNull
  public final TextView tvMorningWeight;

  @NonNull
  public final TextView tvPeriodLabel;

  @NonNull
  public final TextView tvPoopLabel;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvSleepLabel;

  @NonNull
  public final TextView tvSportLabel;

  @NonNull
  public final TextView tvTargetValue;

  /**
   * The same instance as rootView and getRoot(), kept as its own field so the root can be reached
   * by name like the other views.
   */
  @NonNull
  public final LinearLayout widgetContainer;

  /**
   * Arguments are positional and many share a type, so two swapped TextView or LinearLayout
   * arguments would still compile but bind the wrong views; the order here must match the call in
   * bind, which is root first, then fields alphabetically, then widgetContainer.
   */
  private WidgetWeightStatusSummaryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivEveningWeight, @NonNull ImageView ivMood,
      @NonNull ImageView ivMorningWeight, @NonNull ImageView ivPeriod, @NonNull ImageView ivPoop,
      @NonNull ImageView ivSleep, @NonNull ImageView ivSport, @NonNull LinearLayout llEmptyStatus,
      @NonNull LinearLayout llMood, @NonNull LinearLayout llPeriod, @NonNull LinearLayout llPoop,
      @NonNull LinearLayout llSleep, @NonNull LinearLayout llSport,
      @NonNull LinearLayout llStatusContent, @NonNull ProgressBar progressBar,
      @NonNull TextView tvAdjustedValue, @NonNull TextView tvDistanceValue,
      @NonNull TextView tvEveningWeight, @NonNull TextView tvMoodLabel,
      @NonNull TextView tvMorningWeight, @NonNull TextView tvPeriodLabel,
      @NonNull TextView tvPoopLabel, @NonNull TextView tvProgress, @NonNull TextView tvSleepLabel,
      @NonNull TextView tvSportLabel, @NonNull TextView tvTargetValue,
      @NonNull LinearLayout widgetContainer) {
    this.rootView = rootView;
    this.ivEveningWeight = ivEveningWeight;
    this.ivMood = ivMood;
    this.ivMorningWeight = ivMorningWeight;
    this.ivPeriod = ivPeriod;
    this.ivPoop = ivPoop;
    this.ivSleep = ivSleep;
    this.ivSport = ivSport;
    this.llEmptyStatus = llEmptyStatus;
    this.llMood = llMood;
    this.llPeriod = llPeriod;
    this.llPoop = llPoop;
    this.llSleep = llSleep;
    this.llSport = llSport;
    this.llStatusContent = llStatusContent;
    this.progressBar = progressBar;
    this.tvAdjustedValue = tvAdjustedValue;
    this.tvDistanceValue = tvDistanceValue;
    this.tvEveningWeight = tvEveningWeight;
    this.tvMoodLabel = tvMoodLabel;
    this.tvMorningWeight = tvMorningWeight;
    this.tvPeriodLabel = tvPeriodLabel;
    this.tvPoopLabel = tvPoopLabel;
    this.tvProgress = tvProgress;
    this.tvSleepLabel = tvSleepLabel;
    this.tvSportLabel = tvSportLabel;
    this.tvTargetValue = tvTargetValue;
    this.widgetContainer = widgetContainer;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to LinearLayout, so callers can use
   * LinearLayout methods on the root without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater ignores the root's layout_ attributes from XML, and the
   * returned root is detached until a caller adds it somewhere.
   */
  @NonNull
  public static WidgetWeightStatusSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetWeightStatusSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater so it returns the inflated root itself rather than
    // the parent; attaching then happens below, and it needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.widget_weight_status_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetWeightStatusSummaryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Inside this block every required view is checked in turn, and the first null jumps past the
    // return to the exception, so no later lookups run. The block ends only through the return or
    // a break.
    missingId: {
      id = R.id.ivEveningWeight;
      // findChildViewById is generic, so the assignment adds a cast: an id that points at a view
      // of a different class fails here with a ClassCastException, not with the missing-id
      // message.
      ImageView ivEveningWeight = ViewBindings.findChildViewById(rootView, id);
      if (ivEveningWeight == null) {
        break missingId;
      }

      id = R.id.ivMood;
      ImageView ivMood = ViewBindings.findChildViewById(rootView, id);
      if (ivMood == null) {
        break missingId;
      }

      id = R.id.ivMorningWeight;
      ImageView ivMorningWeight = ViewBindings.findChildViewById(rootView, id);
      if (ivMorningWeight == null) {
        break missingId;
      }

      id = R.id.ivPeriod;
      ImageView ivPeriod = ViewBindings.findChildViewById(rootView, id);
      if (ivPeriod == null) {
        break missingId;
      }

      id = R.id.ivPoop;
      ImageView ivPoop = ViewBindings.findChildViewById(rootView, id);
      if (ivPoop == null) {
        break missingId;
      }

      id = R.id.ivSleep;
      ImageView ivSleep = ViewBindings.findChildViewById(rootView, id);
      if (ivSleep == null) {
        break missingId;
      }

      id = R.id.ivSport;
      ImageView ivSport = ViewBindings.findChildViewById(rootView, id);
      if (ivSport == null) {
        break missingId;
      }

      // The lookups run in alphabetical order of field name, so reordering them changes which id
      // is reported when more than one view is missing.
      id = R.id.llEmptyStatus;
      LinearLayout llEmptyStatus = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyStatus == null) {
        break missingId;
      }

      id = R.id.llMood;
      LinearLayout llMood = ViewBindings.findChildViewById(rootView, id);
      if (llMood == null) {
        break missingId;
      }

      id = R.id.llPeriod;
      LinearLayout llPeriod = ViewBindings.findChildViewById(rootView, id);
      if (llPeriod == null) {
        break missingId;
      }

      id = R.id.llPoop;
      LinearLayout llPoop = ViewBindings.findChildViewById(rootView, id);
      if (llPoop == null) {
        break missingId;
      }

      id = R.id.llSleep;
      LinearLayout llSleep = ViewBindings.findChildViewById(rootView, id);
      if (llSleep == null) {
        break missingId;
      }

      id = R.id.llSport;
      LinearLayout llSport = ViewBindings.findChildViewById(rootView, id);
      if (llSport == null) {
        break missingId;
      }

      id = R.id.llStatusContent;
      LinearLayout llStatusContent = ViewBindings.findChildViewById(rootView, id);
      if (llStatusContent == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvAdjustedValue;
      TextView tvAdjustedValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAdjustedValue == null) {
        break missingId;
      }

      id = R.id.tvDistanceValue;
      TextView tvDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceValue == null) {
        break missingId;
      }

      id = R.id.tvEveningWeight;
      TextView tvEveningWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvEveningWeight == null) {
        break missingId;
      }

      id = R.id.tvMoodLabel;
      TextView tvMoodLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMoodLabel == null) {
        break missingId;
      }

      id = R.id.tvMorningWeight;
      TextView tvMorningWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvMorningWeight == null) {
        break missingId;
      }

      id = R.id.tvPeriodLabel;
      TextView tvPeriodLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriodLabel == null) {
        break missingId;
      }

      id = R.id.tvPoopLabel;
      TextView tvPoopLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPoopLabel == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvSleepLabel;
      TextView tvSleepLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSleepLabel == null) {
        break missingId;
      }

      id = R.id.tvSportLabel;
      TextView tvSportLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSportLabel == null) {
        break missingId;
      }

      id = R.id.tvTargetValue;
      TextView tvTargetValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetValue == null) {
        break missingId;
      }

      // Casting the root, not a lookup, provides this field; a root of any other view type throws
      // a ClassCastException before the constructor runs.
      LinearLayout widgetContainer = (LinearLayout) rootView;

      return new WidgetWeightStatusSummaryBinding((LinearLayout) rootView, ivEveningWeight, ivMood,
          ivMorningWeight, ivPeriod, ivPoop, ivSleep, ivSport, llEmptyStatus, llMood, llPeriod,
          llPoop, llSleep, llSport, llStatusContent, progressBar, tvAdjustedValue, tvDistanceValue,
          tvEveningWeight, tvMoodLabel, tvMorningWeight, tvPeriodLabel, tvPoopLabel, tvProgress,
          tvSleepLabel, tvSportLabel, tvTargetValue, widgetContainer);
    }
    // Example: if both tvProgress and tvTargetValue are absent, the loop breaks at tvProgress, so
    // only that name is reported, as a string of the form package:id/tvProgress.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown here, not a null return, so callers can rely on the
    // returned binding being fully populated.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
