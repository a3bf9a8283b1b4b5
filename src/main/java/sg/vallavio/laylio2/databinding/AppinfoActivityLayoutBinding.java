/*
 * Turns the app-info screen layout into one object whose fields hold its views, so callers reach
 * each view without looking it up again. Views come either from inflating the layout through
 * inflate, or from an existing view tree passed to bind. bind searches for every required id in a
 * fixed order under the root and passes each result to the private constructor. If any id is
 * absent, no binding is built and a NullPointerException names the first missing id. The object
 * keeps no other state and never changes after it is built.
 */
package sg.vallavio.laylio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import sg.vallavio.laylio2.R;

/**
 * Immutable holder of the view references, built only through the static inflate and bind methods.
 */
public final class AppinfoActivityLayoutBinding {
  /**
   * Private and read through getRoot; it is the view tree bind searched, and it must be a
   * NestedScrollView because bind casts it to that type.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public view field is final, set once in the constructor and non-null, because bind aborts
   * before construction if any lookup returns null.
   */
  @NonNull
  public final TextView appDescLbl;

  @NonNull
  public final TextView appInfoLbl;

  @NonNull
  public final TextView appTitleLbl;

  @NonNull
  public final TextView batteryOptimizationDescLbl;

  @NonNull
  public final TextView batteryOptimizationEnabledLbl;

  @NonNull
  public final TextView batteryOptimizationLbl;

  /**
   * Typed ImageView, so the view at this id must be an ImageView or the assignment in bind fails
   * with a ClassCastException.
   */
  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView copyrightLbl;

  @NonNull
  public final TextView disableBatteryOptimizationBtn;

  @NonNull
  public final TextView faqLbl;

  @NonNull
  public final TextView locationServicesDescLbl;

  @NonNull
  public final TextView locationServicesEnabledLbl;

  @NonNull
  public final TextView locationServicesLbl;

  @NonNull
  public final TextView notificationServicesDescLbl;

  @NonNull
  public final TextView notificationServicesEnabledLbl;

  @NonNull
  public final TextView notificationServicesLbl;

  @NonNull
  public final TextView privacyPolicyLbl;

  /**
   * The separators are typed plain View, so bind only requires the ids to exist, whatever widget
   * class they use.
   */
  @NonNull
  public final View separator1;

  @NonNull
  public final View separator2;

  @NonNull
  public final View separator3;

  @NonNull
  public final View separator4;

  @NonNull
  public final TextView versionLbl;

  /**
   * Private so that only bind, after checking every lookup, can create an instance; the arguments
   * follow the same order as the lookups in bind.
   */
  private AppinfoActivityLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView appDescLbl, @NonNull TextView appInfoLbl, @NonNull TextView appTitleLbl,
      @NonNull TextView batteryOptimizationDescLbl,
      @NonNull TextView batteryOptimizationEnabledLbl, @NonNull TextView batteryOptimizationLbl,
      @NonNull ImageView closeBtn, @NonNull TextView copyrightLbl,
      @NonNull TextView disableBatteryOptimizationBtn, @NonNull TextView faqLbl,
      @NonNull TextView locationServicesDescLbl, @NonNull TextView locationServicesEnabledLbl,
      @NonNull TextView locationServicesLbl, @NonNull TextView notificationServicesDescLbl,
      @NonNull TextView notificationServicesEnabledLbl, @NonNull TextView notificationServicesLbl,
      @NonNull TextView privacyPolicyLbl, @NonNull View separator1, @NonNull View separator2,
      @NonNull View separator3, @NonNull View separator4, @NonNull TextView versionLbl) {
    this.rootView = rootView;
    this.appDescLbl = appDescLbl;
    this.appInfoLbl = appInfoLbl;
    this.appTitleLbl = appTitleLbl;
    this.batteryOptimizationDescLbl = batteryOptimizationDescLbl;
    this.batteryOptimizationEnabledLbl = batteryOptimizationEnabledLbl;
    this.batteryOptimizationLbl = batteryOptimizationLbl;
    this.closeBtn = closeBtn;
    this.copyrightLbl = copyrightLbl;
    this.disableBatteryOptimizationBtn = disableBatteryOptimizationBtn;
    this.faqLbl = faqLbl;
    this.locationServicesDescLbl = locationServicesDescLbl;
    this.locationServicesEnabledLbl = locationServicesEnabledLbl;
    this.locationServicesLbl = locationServicesLbl;
    this.notificationServicesDescLbl = notificationServicesDescLbl;
    this.notificationServicesEnabledLbl = notificationServicesEnabledLbl;
    this.notificationServicesLbl = notificationServicesLbl;
    this.privacyPolicyLbl = privacyPolicyLbl;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.separator3 = separator3;
    this.separator4 = separator4;
    this.versionLbl = versionLbl;
  }

  /**
   * Returns the top of the view tree, for example to pass to setContentView or to return from a
   * fragment's view creation.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, so the returned root has no layout parameters
   * from a container.
   */
  @NonNull
  public static AppinfoActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppinfoActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when attaching, so the inflater uses parent only to build layout
    // parameters for the root, and attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.appinfo_activity_layout, parent, false);
    // With attachToParent true, parent must be non-null, or the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing id still leaves the inflated root added to
    // parent before the exception.
    return bind(root);
  }

  /**
   * Works on any view tree, including one already inflated elsewhere, as long as every required id
   * is present below or at rootView.
   */
  @NonNull
  public static AppinfoActivityLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding the failing
    // resource id, skipping construction. For example, if close_btn is absent, the first six
    // lookups succeed, the seventh returns null, and control jumps to the report below with id
    // equal to R.id.close_btn.
    missingId: {
      id = R.id.app_desc_lbl;
      TextView appDescLbl = rootView.findViewById(id);
      if (appDescLbl == null) {
        break missingId;
      }

      id = R.id.app_info_lbl;
      TextView appInfoLbl = rootView.findViewById(id);
      if (appInfoLbl == null) {
        break missingId;
      }

      id = R.id.app_title_lbl;
      TextView appTitleLbl = rootView.findViewById(id);
      if (appTitleLbl == null) {
        break missingId;
      }

      id = R.id.battery_optimization_desc_lbl;
      TextView batteryOptimizationDescLbl = rootView.findViewById(id);
      if (batteryOptimizationDescLbl == null) {
        break missingId;
      }

      id = R.id.battery_optimization_enabled_lbl;
      TextView batteryOptimizationEnabledLbl = rootView.findViewById(id);
      if (batteryOptimizationEnabledLbl == null) {
        break missingId;
      }

      id = R.id.battery_optimization_lbl;
      TextView batteryOptimizationLbl = rootView.findViewById(id);
      if (batteryOptimizationLbl == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = rootView.findViewById(id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.copyright_lbl;
      TextView copyrightLbl = rootView.findViewById(id);
      if (copyrightLbl == null) {
        break missingId;
      }

      id = R.id.disable_battery_optimization_btn;
      TextView disableBatteryOptimizationBtn = rootView.findViewById(id);
      if (disableBatteryOptimizationBtn == null) {
        break missingId;
      }

      id = R.id.faq_lbl;
      TextView faqLbl = rootView.findViewById(id);
      if (faqLbl == null) {
        break missingId;
      }

      id = R.id.location_services_desc_lbl;
      TextView locationServicesDescLbl = rootView.findViewById(id);
      if (locationServicesDescLbl == null) {
        break missingId;
      }

      id = R.id.location_services_enabled_lbl;
      TextView locationServicesEnabledLbl = rootView.findViewById(id);
      if (locationServicesEnabledLbl == null) {
        break missingId;
      }

      id = R.id.location_services_lbl;
      TextView locationServicesLbl = rootView.findViewById(id);
      if (locationServicesLbl == null) {
        break missingId;
      }

      id = R.id.notification_services_desc_lbl;
      TextView notificationServicesDescLbl = rootView.findViewById(id);
      if (notificationServicesDescLbl == null) {
        break missingId;
      }

      id = R.id.notification_services_enabled_lbl;
      TextView notificationServicesEnabledLbl = rootView.findViewById(id);
      if (notificationServicesEnabledLbl == null) {
        break missingId;
      }

      id = R.id.notification_services_lbl;
      TextView notificationServicesLbl = rootView.findViewById(id);
      if (notificationServicesLbl == null) {
        break missingId;
      }

      id = R.id.privacy_policy_lbl;
      TextView privacyPolicyLbl = rootView.findViewById(id);
      if (privacyPolicyLbl == null) {
        break missingId;
      }

      id = R.id.separator_1;
      View separator1 = rootView.findViewById(id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.separator_2;
      View separator2 = rootView.findViewById(id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.separator_3;
      View separator3 = rootView.findViewById(id);
      if (separator3 == null) {
        break missingId;
      }

      id = R.id.separator_4;
      View separator4 = rootView.findViewById(id);
      if (separator4 == null) {
        break missingId;
      }

      id = R.id.version_lbl;
      TextView versionLbl = rootView.findViewById(id);
      if (versionLbl == null) {
        break missingId;
      }

      // Reached only when all lookups have succeeded; the cast requires the root to be a
      // NestedScrollView, otherwise a ClassCastException is thrown instead of the missing-view
      // report.
      return new AppinfoActivityLayoutBinding((NestedScrollView) rootView, appDescLbl, appInfoLbl,
          appTitleLbl, batteryOptimizationDescLbl, batteryOptimizationEnabledLbl,
          batteryOptimizationLbl, closeBtn, copyrightLbl, disableBatteryOptimizationBtn, faqLbl,
          locationServicesDescLbl, locationServicesEnabledLbl, locationServicesLbl,
          notificationServicesDescLbl, notificationServicesEnabledLbl, notificationServicesLbl,
          privacyPolicyLbl, separator1, separator2, separator3, separator4, versionLbl);
    }
    // Converts the numeric id to its full resource name, so the message shows a readable name
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, because the lookups stop at the first null; later ids
    // are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
