/*
 * Binds the fragment_billing_history layout to typed fields: date-range containers and labels, a
 * popup calendar with its buttons, seven legend day labels, an overlay, a progress loader and a
 * RecyclerView. Either inflate overload builds the tree without attaching it and passes it to
 * bind. bind looks up each required view in a fixed order, stops at the first missing one, and
 * otherwise hands all of them to the private constructor. The instance holds only final
 * references, and getRoot returns the ConstraintLayout at the top of the tree.
 */
package com.selsalix.motionvibe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.kizitonwose.calendarview.CalendarView;
import com.selsalix.motionvibe.R;
import com.selsalix.motionvibe.views.MVCircularProgressBar;

public final class FragmentBillingHistoryBinding implements ViewBinding {
  /**
   * Holds the layout's top view after bind has cast it to ConstraintLayout; getRoot exposes it
   * with that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button billingCalendarPopupApplyBtn;

  @NonNull
  public final Button billingCalendarPopupCancelBtn;

  @NonNull
  public final FrameLayout billingOverlay;

  @NonNull
  public final CalendarView billingPopupCalendar;

  @NonNull
  public final TextView billingTodayCalendarBtn;

  @NonNull
  public final LinearLayout calendarLegend;

  @NonNull
  public final ConstraintLayout fromContainer;

  @NonNull
  public final TextView fromDateText;

  @NonNull
  public final TextView fromText;

  @NonNull
  public final MVCircularProgressBar historyLoader;

  @NonNull
  public final RecyclerView historyRV;

  @NonNull
  public final TextView legendDay1;

  @NonNull
  public final TextView legendDay2;

  @NonNull
  public final TextView legendDay3;

  @NonNull
  public final TextView legendDay4;

  @NonNull
  public final TextView legendDay5;

  @NonNull
  public final TextView legendDay6;

  @NonNull
  public final TextView legendDay7;

  @NonNull
  public final TextView monthYear;

  @NonNull
  public final ConstraintLayout popupCalendarContainer;

  @NonNull
  public final ConstraintLayout toContainer;

  @NonNull
  public final TextView toDateText;

  @NonNull
  public final TextView toText;

  /**
   * Reachable only from bind, whose lookups have already rejected null, so every stored reference
   * is non-null.
   */
  private FragmentBillingHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button billingCalendarPopupApplyBtn, @NonNull Button billingCalendarPopupCancelBtn,
      @NonNull FrameLayout billingOverlay, @NonNull CalendarView billingPopupCalendar,
      @NonNull TextView billingTodayCalendarBtn, @NonNull LinearLayout calendarLegend,
      @NonNull ConstraintLayout fromContainer, @NonNull TextView fromDateText,
      @NonNull TextView fromText, @NonNull MVCircularProgressBar historyLoader,
      @NonNull RecyclerView historyRV, @NonNull TextView legendDay1, @NonNull TextView legendDay2,
      @NonNull TextView legendDay3, @NonNull TextView legendDay4, @NonNull TextView legendDay5,
      @NonNull TextView legendDay6, @NonNull TextView legendDay7, @NonNull TextView monthYear,
      @NonNull ConstraintLayout popupCalendarContainer, @NonNull ConstraintLayout toContainer,
      @NonNull TextView toDateText, @NonNull TextView toText) {
    this.rootView = rootView;
    this.billingCalendarPopupApplyBtn = billingCalendarPopupApplyBtn;
    this.billingCalendarPopupCancelBtn = billingCalendarPopupCancelBtn;
    this.billingOverlay = billingOverlay;
    this.billingPopupCalendar = billingPopupCalendar;
    this.billingTodayCalendarBtn = billingTodayCalendarBtn;
    this.calendarLegend = calendarLegend;
    this.fromContainer = fromContainer;
    this.fromDateText = fromDateText;
    this.fromText = fromText;
    this.historyLoader = historyLoader;
    this.historyRV = historyRV;
    this.legendDay1 = legendDay1;
    this.legendDay2 = legendDay2;
    this.legendDay3 = legendDay3;
    this.legendDay4 = legendDay4;
    this.legendDay5 = legendDay5;
    this.legendDay6 = legendDay6;
    this.legendDay7 = legendDay7;
    this.monthYear = monthYear;
    this.popupCalendarContainer = popupCalendarContainer;
    this.toContainer = toContainer;
    this.toDateText = toDateText;
    this.toText = toText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so layout parameters from the root's layout_ attributes are not generated;
   * callers adding the view later must supply them.
   */
  @NonNull
  public static FragmentBillingHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since addView below is called on it directly.
   */
  @NonNull
  public static FragmentBillingHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, because attaching through the inflater would make it
    // return the parent; adding the view separately keeps root as the layout's own top view for
    // bind.
    View root = inflater.inflate(R.layout.fragment_billing_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a tree inflated elsewhere, as long as it contains every required ID somewhere beneath
   * or at rootView.
   */
  @NonNull
  public static FragmentBillingHistoryBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // A null lookup breaks to the code after this block, skipping the return; id then holds the ID
    // that failed. With a complete layout every check passes and the block returns before the
    // exception is reached.
    missingId: {
      id = com.motionvibe.thewac.R.id.billingCalendarPopupApplyBtn;
      Button billingCalendarPopupApplyBtn = rootView.findViewById(id);
      if (billingCalendarPopupApplyBtn == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.billingCalendarPopupCancelBtn;
      Button billingCalendarPopupCancelBtn = rootView.findViewById(id);
      if (billingCalendarPopupCancelBtn == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.billingOverlay;
      FrameLayout billingOverlay = rootView.findViewById(id);
      if (billingOverlay == null) {
        break missingId;
      }

      // CalendarView here is the third-party calendar library's class, not the platform one; a
      // view with this ID of another class fails the cast inserted for the local's type.
      id = com.motionvibe.thewac.R.id.billingPopupCalendar;
      CalendarView billingPopupCalendar = rootView.findViewById(id);
      if (billingPopupCalendar == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.billingTodayCalendarBtn;
      TextView billingTodayCalendarBtn = rootView.findViewById(id);
      if (billingTodayCalendarBtn == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.calendarLegend;
      LinearLayout calendarLegend = rootView.findViewById(id);
      if (calendarLegend == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.fromContainer;
      ConstraintLayout fromContainer = rootView.findViewById(id);
      if (fromContainer == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.fromDateText;
      TextView fromDateText = rootView.findViewById(id);
      if (fromDateText == null) {
        break missingId;
      }

      // This constant comes from this package's R while its neighbours use
      // com.motionvibe.thewac.R; either one must match an ID present in the inflated layout, or
      // the lookup returns null.
      id = R.id.fromText;
      TextView fromText = rootView.findViewById(id);
      if (fromText == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.historyLoader;
      // The loader must be an MVCircularProgressBar or a subclass; any other view class with this
      // ID throws ClassCastException at this assignment.
      MVCircularProgressBar historyLoader = rootView.findViewById(id);
      if (historyLoader == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.historyRV;
      RecyclerView historyRV = rootView.findViewById(id);
      if (historyRV == null) {
        break missingId;
      }

      // The seven legend labels are checked one by one from 1 to 7; if legendDay4 were absent,
      // days 1 to 3 would pass and the exception would name legendDay4, with days 5 to 7 never
      // looked up.
      id = R.id.legendDay1;
      TextView legendDay1 = rootView.findViewById(id);
      if (legendDay1 == null) {
        break missingId;
      }

      id = R.id.legendDay2;
      TextView legendDay2 = rootView.findViewById(id);
      if (legendDay2 == null) {
        break missingId;
      }

      id = R.id.legendDay3;
      TextView legendDay3 = rootView.findViewById(id);
      if (legendDay3 == null) {
        break missingId;
      }

      id = R.id.legendDay4;
      TextView legendDay4 = rootView.findViewById(id);
      if (legendDay4 == null) {
        break missingId;
      }

      id = R.id.legendDay5;
      TextView legendDay5 = rootView.findViewById(id);
      if (legendDay5 == null) {
        break missingId;
      }

      id = R.id.legendDay6;
      TextView legendDay6 = rootView.findViewById(id);
      if (legendDay6 == null) {
        break missingId;
      }

      id = R.id.legendDay7;
      TextView legendDay7 = rootView.findViewById(id);
      if (legendDay7 == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.monthYear;
      TextView monthYear = rootView.findViewById(id);
      if (monthYear == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.popupCalendarContainer;
      ConstraintLayout popupCalendarContainer = rootView.findViewById(id);
      if (popupCalendarContainer == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.toContainer;
      ConstraintLayout toContainer = rootView.findViewById(id);
      if (toContainer == null) {
        break missingId;
      }

      id = com.motionvibe.thewac.R.id.toDateText;
      TextView toDateText = rootView.findViewById(id);
      if (toDateText == null) {
        break missingId;
      }

      id = R.id.toText;
      TextView toText = rootView.findViewById(id);
      if (toText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; a layout whose top view has another class
      // fails this cast after all child lookups succeed.
      return new FragmentBillingHistoryBinding((ConstraintLayout) rootView,
          billingCalendarPopupApplyBtn, billingCalendarPopupCancelBtn, billingOverlay,
          billingPopupCalendar, billingTodayCalendarBtn, calendarLegend, fromContainer,
          fromDateText, fromText, historyLoader, historyRV, legendDay1, legendDay2, legendDay3,
          legendDay4, legendDay5, legendDay6, legendDay7, monthYear, popupCalendarContainer,
          toContainer, toDateText, toText);
    }
    // Resolves the failing ID to its resource name so the message identifies the view by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces the first absent view as NullPointerException instead of returning a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
