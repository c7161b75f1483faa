/*
 * Wraps the view tree inflated from the activity_settings layout in an object whose final fields
 * give typed access to its buttons, check box, text fields, spinner, nested layout and text views.
 * Either inflate overload inflates that layout, optionally attaches it to a parent, and hands the
 * root to bind. bind looks up every child view by id in a fixed order and stops at the first one
 * it cannot find, throwing a NullPointerException that names that id. When all are found, it
 * builds the object around the root ScrollView.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

/**
 * Holds references only and sets no text, listeners or other view state itself, so that setup
 * belongs to the code that receives the instance.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot; bind casts its argument
   * to ScrollView to fill it, so the layout's top-level element must be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Public view fields are final and marked NonNull because bind calls the constructor only after
   * every lookup has returned a non-null view, so callers can use them without null checks.
   */
  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnExportProfile;

  @NonNull
  public final Button btnImportProfile;

  @NonNull
  public final Button btnOpenLicenseDetails;

  @NonNull
  public final Button btnSaveSettings;

  @NonNull
  public final Button btnSettingsUserA;

  @NonNull
  public final Button btnSettingsUserB;

  @NonNull
  public final CheckBox cbContinuous;

  @NonNull
  public final EditText etBleCharUuid;

  @NonNull
  public final EditText etBleServiceUuid;

  @NonNull
  public final EditText etDelimiter;

  @NonNull
  public final EditText etGrossToken;

  @NonNull
  public final EditText etInterval;

  @NonNull
  public final EditText etMaxWeight;

  @NonNull
  public final EditText etMinWeight;

  @NonNull
  public final EditText etNetToken;

  @NonNull
  public final EditText etPrecision;

  @NonNull
  public final EditText etRequestTriggers;

  @NonNull
  public final EditText etSppUuid;

  @NonNull
  public final EditText etStableToken;

  @NonNull
  public final EditText etUnit;

  @NonNull
  public final EditText etUnstableToken;

  @NonNull
  public final LinearLayout layoutSettingsDebugProfiles;

  @NonNull
  public final Spinner spinnerProfile;

  @NonNull
  public final TextView tvSettingsAuditBadge;

  @NonNull
  public final TextView tvSettingsAuditDevice;

  @NonNull
  public final TextView tvSettingsAuditExpiry;

  @NonNull
  public final TextView tvSettingsAuditIp;

  @NonNull
  public final TextView tvSettingsInstallationId;

  /**
   * Private, so bind is the only way to get an instance, and bind guarantees every argument is a
   * view it found; the parameters follow the same order as the lookups in bind.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull Button btnBack,
      @NonNull Button btnExportProfile, @NonNull Button btnImportProfile,
      @NonNull Button btnOpenLicenseDetails, @NonNull Button btnSaveSettings,
      @NonNull Button btnSettingsUserA, @NonNull Button btnSettingsUserB,
      @NonNull CheckBox cbContinuous, @NonNull EditText etBleCharUuid,
      @NonNull EditText etBleServiceUuid, @NonNull EditText etDelimiter,
      @NonNull EditText etGrossToken, @NonNull EditText etInterval, @NonNull EditText etMaxWeight,
      @NonNull EditText etMinWeight, @NonNull EditText etNetToken, @NonNull EditText etPrecision,
      @NonNull EditText etRequestTriggers, @NonNull EditText etSppUuid,
      @NonNull EditText etStableToken, @NonNull EditText etUnit, @NonNull EditText etUnstableToken,
      @NonNull LinearLayout layoutSettingsDebugProfiles, @NonNull Spinner spinnerProfile,
      @NonNull TextView tvSettingsAuditBadge, @NonNull TextView tvSettingsAuditDevice,
      @NonNull TextView tvSettingsAuditExpiry, @NonNull TextView tvSettingsAuditIp,
      @NonNull TextView tvSettingsInstallationId) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnExportProfile = btnExportProfile;
    this.btnImportProfile = btnImportProfile;
    this.btnOpenLicenseDetails = btnOpenLicenseDetails;
    this.btnSaveSettings = btnSaveSettings;
    this.btnSettingsUserA = btnSettingsUserA;
    this.btnSettingsUserB = btnSettingsUserB;
    this.cbContinuous = cbContinuous;
    this.etBleCharUuid = etBleCharUuid;
    this.etBleServiceUuid = etBleServiceUuid;
    this.etDelimiter = etDelimiter;
    this.etGrossToken = etGrossToken;
    this.etInterval = etInterval;
    this.etMaxWeight = etMaxWeight;
    this.etMinWeight = etMinWeight;
    this.etNetToken = etNetToken;
    this.etPrecision = etPrecision;
    this.etRequestTriggers = etRequestTriggers;
    this.etSppUuid = etSppUuid;
    this.etStableToken = etStableToken;
    this.etUnit = etUnit;
    this.etUnstableToken = etUnstableToken;
    this.layoutSettingsDebugProfiles = layoutSettingsDebugProfiles;
    this.spinnerProfile = spinnerProfile;
    this.tvSettingsAuditBadge = tvSettingsAuditBadge;
    this.tvSettingsAuditDevice = tvSettingsAuditDevice;
    this.tvSettingsAuditExpiry = tvSettingsAuditExpiry;
    this.tvSettingsAuditIp = tvSettingsAuditIp;
    this.tvSettingsInstallationId = tvSettingsInstallationId;
  }

  /**
   * Returns the ScrollView that bind received, narrowing the ViewBinding return type so callers
   * need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere; the caller must place it itself.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added with
   * parent.addView and a null parent throws NullPointerException there.
   */
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here and attaches separately below, so parent only supplies layout
    // parameters to the root during inflation.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional addView, so if a required view is missing the exception is
    // thrown with the root already added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout, not only one inflated here, but the argument
   * must be the ScrollView root itself, not one of its children.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below with id still
    // set; finishing the block without a break means the return inside it runs instead.
    missingId: {
      // id is assigned before each lookup, so on a break it names the view that was missing; for
      // example, if btnBack is present but btnExportProfile is not, the message names
      // btnExportProfile's resource and no later lookup runs.
      id = R.id.btnBack;
      // ViewBindings.findChildViewById searches the descendants of rootView and returns null when
      // none carries the id, which is the case the check below turns into a break.
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnExportProfile;
      Button btnExportProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnExportProfile == null) {
        break missingId;
      }

      id = R.id.btnImportProfile;
      Button btnImportProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnImportProfile == null) {
        break missingId;
      }

      id = R.id.btnOpenLicenseDetails;
      Button btnOpenLicenseDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenLicenseDetails == null) {
        break missingId;
      }

      id = R.id.btnSaveSettings;
      Button btnSaveSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSettings == null) {
        break missingId;
      }

      id = R.id.btnSettingsUserA;
      Button btnSettingsUserA = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsUserA == null) {
        break missingId;
      }

      id = R.id.btnSettingsUserB;
      Button btnSettingsUserB = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsUserB == null) {
        break missingId;
      }

      id = R.id.cbContinuous;
      CheckBox cbContinuous = ViewBindings.findChildViewById(rootView, id);
      if (cbContinuous == null) {
        break missingId;
      }

      id = R.id.etBleCharUuid;
      EditText etBleCharUuid = ViewBindings.findChildViewById(rootView, id);
      if (etBleCharUuid == null) {
        break missingId;
      }

      id = R.id.etBleServiceUuid;
      EditText etBleServiceUuid = ViewBindings.findChildViewById(rootView, id);
      if (etBleServiceUuid == null) {
        break missingId;
      }

      id = R.id.etDelimiter;
      EditText etDelimiter = ViewBindings.findChildViewById(rootView, id);
      if (etDelimiter == null) {
        break missingId;
      }

      id = R.id.etGrossToken;
      EditText etGrossToken = ViewBindings.findChildViewById(rootView, id);
      if (etGrossToken == null) {
        break missingId;
      }

      id = R.id.etInterval;
      EditText etInterval = ViewBindings.findChildViewById(rootView, id);
      if (etInterval == null) {
        break missingId;
      }

      id = R.id.etMaxWeight;
      EditText etMaxWeight = ViewBindings.findChildViewById(rootView, id);
      if (etMaxWeight == null) {
        break missingId;
      }

      id = R.id.etMinWeight;
      EditText etMinWeight = ViewBindings.findChildViewById(rootView, id);
      if (etMinWeight == null) {
        break missingId;
      }

      id = R.id.etNetToken;
      EditText etNetToken = ViewBindings.findChildViewById(rootView, id);
      if (etNetToken == null) {
        break missingId;
      }

      id = R.id.etPrecision;
      EditText etPrecision = ViewBindings.findChildViewById(rootView, id);
      if (etPrecision == null) {
        break missingId;
      }

      id = R.id.etRequestTriggers;
      EditText etRequestTriggers = ViewBindings.findChildViewById(rootView, id);
      if (etRequestTriggers == null) {
        break missingId;
      }

      id = R.id.etSppUuid;
      EditText etSppUuid = ViewBindings.findChildViewById(rootView, id);
      if (etSppUuid == null) {
        break missingId;
      }

      id = R.id.etStableToken;
      EditText etStableToken = ViewBindings.findChildViewById(rootView, id);
      if (etStableToken == null) {
        break missingId;
      }

      id = R.id.etUnit;
      EditText etUnit = ViewBindings.findChildViewById(rootView, id);
      if (etUnit == null) {
        break missingId;
      }

      id = R.id.etUnstableToken;
      EditText etUnstableToken = ViewBindings.findChildViewById(rootView, id);
      if (etUnstableToken == null) {
        break missingId;
      }

      // Each view in this binding has a field, a constructor parameter and a lookup in this block,
      // and the constructor call below passes them by position, so their orders must agree.
      id = R.id.layoutSettingsDebugProfiles;
      LinearLayout layoutSettingsDebugProfiles = ViewBindings.findChildViewById(rootView, id);
      if (layoutSettingsDebugProfiles == null) {
        break missingId;
      }

      id = R.id.spinnerProfile;
      Spinner spinnerProfile = ViewBindings.findChildViewById(rootView, id);
      if (spinnerProfile == null) {
        break missingId;
      }

      id = R.id.tvSettingsAuditBadge;
      TextView tvSettingsAuditBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsAuditBadge == null) {
        break missingId;
      }

      id = R.id.tvSettingsAuditDevice;
      TextView tvSettingsAuditDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsAuditDevice == null) {
        break missingId;
      }

      id = R.id.tvSettingsAuditExpiry;
      TextView tvSettingsAuditExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsAuditExpiry == null) {
        break missingId;
      }

      id = R.id.tvSettingsAuditIp;
      TextView tvSettingsAuditIp = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsAuditIp == null) {
        break missingId;
      }

      id = R.id.tvSettingsInstallationId;
      TextView tvSettingsInstallationId = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsInstallationId == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ScrollView, and it runs only after
      // every child lookup has succeeded.
      return new ActivitySettingsBinding((ScrollView) rootView, btnBack, btnExportProfile,
          btnImportProfile, btnOpenLicenseDetails, btnSaveSettings, btnSettingsUserA,
          btnSettingsUserB, cbContinuous, etBleCharUuid, etBleServiceUuid, etDelimiter, etGrossToken,
          etInterval, etMaxWeight, etMinWeight, etNetToken, etPrecision, etRequestTriggers, etSppUuid,
          etStableToken, etUnit, etUnstableToken, layoutSettingsDebugProfiles, spinnerProfile,
          tvSettingsAuditBadge, tvSettingsAuditDevice, tvSettingsAuditExpiry, tvSettingsAuditIp,
          tvSettingsInstallationId);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message, and throws Resources.NotFoundException if
    // rootView's resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required view therefore fails at bind time rather than later, at the
    // point where the field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
