/*
 * Binds the views of the activity_license_details layout to typed fields: buttons, an EditText, a
 * ProgressBar, two LinearLayout containers and many TextViews. Both inflate methods route into
 * bind, which can also take a root inflated elsewhere. bind looks up each view by id in one fixed
 * order and throws NullPointerException naming the first id it cannot resolve, so a returned
 * binding has every field set. The binding only holds references; apart from getRoot it adds no
 * behavior.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

/**
 * Only bind can construct an instance, because the constructor is private. Calling bind twice on
 * the same root gives two separate bindings whose fields refer to the same views.
 */
public final class ActivityLicenseDetailsBinding implements ViewBinding {
  /**
   * The outer view of the layout. bind casts the root to ScrollView after all lookups succeed, so
   * a layout whose top element is another class fails there with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each Button field holds the view found under the R.id entry of the same name. It is public and
   * final: callers read it directly but cannot reassign it.
   */
  @NonNull
  public final Button btnActivateLicense;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnClearLicense;

  @NonNull
  public final Button btnCopyInstallationId;

  @NonNull
  public final Button btnQuickExpired;

  @NonNull
  public final Button btnQuickUserA;

  @NonNull
  public final Button btnQuickUserB;

  @NonNull
  public final Button btnSimulateAdminRenew;

  @NonNull
  public final Button btnToggleServerOnline;

  @NonNull
  public final Button btnValidateOnline;

  /**
   * Declared as LinearLayout, so the element with this id must be a LinearLayout or a subclass;
   * any other class makes bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout cardStatusSummary;

  /**
   * The only EditText field. It has its own type so callers get EditText's editable text API
   * without casting.
   */
  @NonNull
  public final EditText etLicenseKey;

  /**
   * The feat TextViews are bound one per id like the other text fields. Nothing in the binding
   * groups them; any grouping is up to the caller.
   */
  @NonNull
  public final TextView featBleScale;

  @NonNull
  public final TextView featClassicSpp;

  @NonNull
  public final TextView featHwDiag;

  @NonNull
  public final TextView featPacketLogs;

  @NonNull
  public final TextView featPosEmulator;

  @NonNull
  public final TextView featProtocolConfig;

  /**
   * The second container field, also typed LinearLayout. Holding it as one view lets callers act
   * on the whole group at once, for example its visibility.
   */
  @NonNull
  public final LinearLayout layoutDebugHelpers;

  /**
   * Typed as ProgressBar, so the element with this id must be a ProgressBar or a subclass for bind
   * to succeed.
   */
  @NonNull
  public final ProgressBar progressActivation;

  /**
   * The tv fields follow the same rule as the feat fields: one public final TextView per R.id
   * entry of the same name.
   */
  @NonNull
  public final TextView tvBoundDevice;

  @NonNull
  public final TextView tvBoundUser;

  @NonNull
  public final TextView tvCreatedDate;

  @NonNull
  public final TextView tvDevBuildBadge;

  @NonNull
  public final TextView tvExpiresDate;

  @NonNull
  public final TextView tvInstallationId;

  @NonNull
  public final TextView tvLastValidated;

  @NonNull
  public final TextView tvLicenseExpiresRemaining;

  @NonNull
  public final TextView tvLicenseId;

  @NonNull
  public final TextView tvLicenseStatusBadge;

  @NonNull
  public final TextView tvNetworkRestriction;

  @NonNull
  public final TextView tvOfflineGrace;

  @NonNull
  public final TextView tvValidationMessage;

  /**
   * Stores its arguments without any check, relying on bind having rejected missing views. Several
   * neighboring parameters share a type, so arguments passed in the wrong order would compile and
   * bind the wrong views.
   */
  private ActivityLicenseDetailsBinding(@NonNull ScrollView rootView,
      @NonNull Button btnActivateLicense, @NonNull Button btnBack, @NonNull Button btnClearLicense,
      @NonNull Button btnCopyInstallationId, @NonNull Button btnQuickExpired,
      @NonNull Button btnQuickUserA, @NonNull Button btnQuickUserB,
      @NonNull Button btnSimulateAdminRenew, @NonNull Button btnToggleServerOnline,
      @NonNull Button btnValidateOnline, @NonNull LinearLayout cardStatusSummary,
      @NonNull EditText etLicenseKey, @NonNull TextView featBleScale,
      @NonNull TextView featClassicSpp, @NonNull TextView featHwDiag,
      @NonNull TextView featPacketLogs, @NonNull TextView featPosEmulator,
      @NonNull TextView featProtocolConfig, @NonNull LinearLayout layoutDebugHelpers,
      @NonNull ProgressBar progressActivation, @NonNull TextView tvBoundDevice,
      @NonNull TextView tvBoundUser, @NonNull TextView tvCreatedDate,
      @NonNull TextView tvDevBuildBadge, @NonNull TextView tvExpiresDate,
      @NonNull TextView tvInstallationId, @NonNull TextView tvLastValidated,
      @NonNull TextView tvLicenseExpiresRemaining, @NonNull TextView tvLicenseId,
      @NonNull TextView tvLicenseStatusBadge, @NonNull TextView tvNetworkRestriction,
      @NonNull TextView tvOfflineGrace, @NonNull TextView tvValidationMessage) {
    // Each assignment copies a reference only; the views stay owned by the inflated hierarchy
    // under rootView.
    this.rootView = rootView;
    this.btnActivateLicense = btnActivateLicense;
    this.btnBack = btnBack;
    this.btnClearLicense = btnClearLicense;
    this.btnCopyInstallationId = btnCopyInstallationId;
    this.btnQuickExpired = btnQuickExpired;
    this.btnQuickUserA = btnQuickUserA;
    this.btnQuickUserB = btnQuickUserB;
    this.btnSimulateAdminRenew = btnSimulateAdminRenew;
    this.btnToggleServerOnline = btnToggleServerOnline;
    this.btnValidateOnline = btnValidateOnline;
    this.cardStatusSummary = cardStatusSummary;
    this.etLicenseKey = etLicenseKey;
    this.featBleScale = featBleScale;
    this.featClassicSpp = featClassicSpp;
    this.featHwDiag = featHwDiag;
    this.featPacketLogs = featPacketLogs;
    this.featPosEmulator = featPosEmulator;
    this.featProtocolConfig = featProtocolConfig;
    this.layoutDebugHelpers = layoutDebugHelpers;
    this.progressActivation = progressActivation;
    this.tvBoundDevice = tvBoundDevice;
    this.tvBoundUser = tvBoundUser;
    this.tvCreatedDate = tvCreatedDate;
    this.tvDevBuildBadge = tvDevBuildBadge;
    this.tvExpiresDate = tvExpiresDate;
    this.tvInstallationId = tvInstallationId;
    this.tvLastValidated = tvLastValidated;
    this.tvLicenseExpiresRemaining = tvLicenseExpiresRemaining;
    this.tvLicenseId = tvLicenseId;
    this.tvLicenseStatusBadge = tvLicenseStatusBadge;
    this.tvNetworkRestriction = tvNetworkRestriction;
    this.tvOfflineGrace = tvOfflineGrace;
    this.tvValidationMessage = tvValidationMessage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenseDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the root's layout parameters from XML are not resolved
    // against a container. The caller is left to add the root to a view hierarchy or set it as
    // content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenseDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can derive layout parameters, but always with attach false.
    // Whether to attach is decided by the explicit check below instead.
    View root = inflater.inflate(R.layout.activity_license_details, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException
    // before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups happen only after any attachment. A missing view therefore throws with the root
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityLicenseDetailsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Leaving this labeled block early skips the constructor call and falls through to the error
    // code. id is set before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.btnActivateLicense;
      // findChildViewById returns the found view cast to the declared type, so a view of an
      // unrelated class under this id raises ClassCastException here rather than yielding null.
      Button btnActivateLicense = ViewBindings.findChildViewById(rootView, id);
      if (btnActivateLicense == null) {
        break missingId;
      }

      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearLicense;
      Button btnClearLicense = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLicense == null) {
        break missingId;
      }

      id = R.id.btnCopyInstallationId;
      Button btnCopyInstallationId = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyInstallationId == null) {
        break missingId;
      }

      id = R.id.btnQuickExpired;
      Button btnQuickExpired = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickExpired == null) {
        break missingId;
      }

      id = R.id.btnQuickUserA;
      Button btnQuickUserA = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickUserA == null) {
        break missingId;
      }

      id = R.id.btnQuickUserB;
      Button btnQuickUserB = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickUserB == null) {
        break missingId;
      }

      id = R.id.btnSimulateAdminRenew;
      Button btnSimulateAdminRenew = ViewBindings.findChildViewById(rootView, id);
      if (btnSimulateAdminRenew == null) {
        break missingId;
      }

      id = R.id.btnToggleServerOnline;
      Button btnToggleServerOnline = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleServerOnline == null) {
        break missingId;
      }

      id = R.id.btnValidateOnline;
      Button btnValidateOnline = ViewBindings.findChildViewById(rootView, id);
      if (btnValidateOnline == null) {
        break missingId;
      }

      id = R.id.cardStatusSummary;
      // A view of some other ViewGroup class under this id fails on this assignment with
      // ClassCastException rather than taking the missing-view path.
      LinearLayout cardStatusSummary = ViewBindings.findChildViewById(rootView, id);
      if (cardStatusSummary == null) {
        break missingId;
      }

      id = R.id.etLicenseKey;
      // EditText extends TextView, so a plain TextView carrying this id is found but not accepted:
      // the assignment throws ClassCastException instead of reaching the null check.
      EditText etLicenseKey = ViewBindings.findChildViewById(rootView, id);
      if (etLicenseKey == null) {
        break missingId;
      }

      id = R.id.featBleScale;
      TextView featBleScale = ViewBindings.findChildViewById(rootView, id);
      if (featBleScale == null) {
        break missingId;
      }

      id = R.id.featClassicSpp;
      TextView featClassicSpp = ViewBindings.findChildViewById(rootView, id);
      if (featClassicSpp == null) {
        break missingId;
      }

      id = R.id.featHwDiag;
      TextView featHwDiag = ViewBindings.findChildViewById(rootView, id);
      if (featHwDiag == null) {
        break missingId;
      }

      id = R.id.featPacketLogs;
      TextView featPacketLogs = ViewBindings.findChildViewById(rootView, id);
      if (featPacketLogs == null) {
        break missingId;
      }

      id = R.id.featPosEmulator;
      TextView featPosEmulator = ViewBindings.findChildViewById(rootView, id);
      if (featPosEmulator == null) {
        break missingId;
      }

      id = R.id.featProtocolConfig;
      TextView featProtocolConfig = ViewBindings.findChildViewById(rootView, id);
      if (featProtocolConfig == null) {
        break missingId;
      }

      id = R.id.layoutDebugHelpers;
      LinearLayout layoutDebugHelpers = ViewBindings.findChildViewById(rootView, id);
      if (layoutDebugHelpers == null) {
        break missingId;
      }

      id = R.id.progressActivation;
      // The null check only catches an absent id. A present view of the wrong class has already
      // thrown on this assignment.
      ProgressBar progressActivation = ViewBindings.findChildViewById(rootView, id);
      if (progressActivation == null) {
        break missingId;
      }

      id = R.id.tvBoundDevice;
      TextView tvBoundDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvBoundDevice == null) {
        break missingId;
      }

      id = R.id.tvBoundUser;
      TextView tvBoundUser = ViewBindings.findChildViewById(rootView, id);
      if (tvBoundUser == null) {
        break missingId;
      }

      id = R.id.tvCreatedDate;
      TextView tvCreatedDate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedDate == null) {
        break missingId;
      }

      id = R.id.tvDevBuildBadge;
      TextView tvDevBuildBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvDevBuildBadge == null) {
        break missingId;
      }

      id = R.id.tvExpiresDate;
      TextView tvExpiresDate = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiresDate == null) {
        break missingId;
      }

      id = R.id.tvInstallationId;
      TextView tvInstallationId = ViewBindings.findChildViewById(rootView, id);
      if (tvInstallationId == null) {
        break missingId;
      }

      id = R.id.tvLastValidated;
      TextView tvLastValidated = ViewBindings.findChildViewById(rootView, id);
      if (tvLastValidated == null) {
        break missingId;
      }

      id = R.id.tvLicenseExpiresRemaining;
      TextView tvLicenseExpiresRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseExpiresRemaining == null) {
        break missingId;
      }

      id = R.id.tvLicenseId;
      TextView tvLicenseId = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseId == null) {
        break missingId;
      }

      id = R.id.tvLicenseStatusBadge;
      TextView tvLicenseStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseStatusBadge == null) {
        break missingId;
      }

      id = R.id.tvNetworkRestriction;
      TextView tvNetworkRestriction = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkRestriction == null) {
        break missingId;
      }

      id = R.id.tvOfflineGrace;
      TextView tvOfflineGrace = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineGrace == null) {
        break missingId;
      }

      id = R.id.tvValidationMessage;
      TextView tvValidationMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvValidationMessage == null) {
        break missingId;
      }

      // Reached only when all lookups above returned non-null. The argument order here has to
      // mirror the constructor's parameter list exactly.
      return new ActivityLicenseDetailsBinding((ScrollView) rootView, btnActivateLicense, btnBack,
          btnClearLicense, btnCopyInstallationId, btnQuickExpired, btnQuickUserA, btnQuickUserB,
          btnSimulateAdminRenew, btnToggleServerOnline, btnValidateOnline, cardStatusSummary,
          etLicenseKey, featBleScale, featClassicSpp, featHwDiag, featPacketLogs, featPosEmulator,
          featProtocolConfig, layoutDebugHelpers, progressActivation, tvBoundDevice, tvBoundUser,
          tvCreatedDate, tvDevBuildBadge, tvExpiresDate, tvInstallationId, tvLastValidated,
          tvLicenseExpiresRemaining, tvLicenseId, tvLicenseStatusBadge, tvNetworkRestriction,
          tvOfflineGrace, tvValidationMessage);
    }
    // Converts the numeric id into its resource name, for example a string in the form
    // package:id/etLicenseKey when etLicenseKey was absent. Because lookups stop at the first
    // failure, only one missing view is reported even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown instead of returning null, so callers of bind and inflate either get
    // a fully populated binding or none.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
