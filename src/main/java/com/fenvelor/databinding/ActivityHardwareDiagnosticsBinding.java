/*
 * Binds the views of the activity_hardware_diagnostics layout to typed fields, so callers reach
 * each button and text view without their own lookups. Callers either inflate the layout through
 * one of the two inflate methods, which both end in bind, or pass an already inflated root
 * straight to bind. bind looks up every required child by id in a fixed order. It throws a
 * NullPointerException naming the first id it cannot find; otherwise it builds one instance whose
 * fields never change afterwards. getRoot returns the ScrollView under which those lookups were
 * made.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

/**
 * The constructor is private and only bind calls it, so every instance that exists has all of its
 * view fields set to views that bind actually found.
 */
public final class ActivityHardwareDiagnosticsBinding implements ViewBinding {
  /**
   * The layout's outer view. bind casts the passed root to ScrollView only after all lookups
   * succeed, so a root of another class fails with ClassCastException at that point.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each Button field holds the view found under the R.id entry of the same name. It is public and
   * final, so callers read it directly but cannot replace it.
   */
  @NonNull
  public final Button btnAuthUserA;

  @NonNull
  public final Button btnAuthUserB;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnLaunchBleScanner;

  @NonNull
  public final Button btnLaunchGattExplorer;

  @NonNull
  public final Button btnLaunchPosWorkflow;

  @NonNull
  public final Button btnLaunchReport;

  @NonNull
  public final Button btnPermissionAudit;

  /**
   * The TextView fields follow the same rule as the buttons: one field per R.id entry of the same
   * name, each filled once by bind.
   */
  @NonNull
  public final TextView tvAuditAdvisory;

  @NonNull
  public final TextView tvAuditDeviceId;

  @NonNull
  public final TextView tvAuditExpiry;

  @NonNull
  public final TextView tvAuditNetwork;

  @NonNull
  public final TextView tvAuditStatusBadge;

  @NonNull
  public final TextView tvDiagAndroidVer;

  @NonNull
  public final TextView tvDiagBle;

  @NonNull
  public final TextView tvDiagBleAdv;

  @NonNull
  public final TextView tvDiagBleCentral;

  @NonNull
  public final TextView tvDiagBlePeripheral;

  @NonNull
  public final TextView tvDiagBluetooth;

  @NonNull
  public final TextView tvDiagBtEnabled;

  @NonNull
  public final TextView tvDiagClassic;

  @NonNull
  public final TextView tvDiagDeviceModel;

  @NonNull
  public final TextView tvDiagGattServer;

  @NonNull
  public final TextView tvDiagManufacturer;

  /**
   * Only stores the views and checks nothing, relying on bind to have rejected missing ones. Many
   * adjacent parameters share a type, so a swapped argument in bind would still compile and
   * silently bind the wrong view.
   */
  private ActivityHardwareDiagnosticsBinding(@NonNull ScrollView rootView, @NonNull Button btnAuthUserA,
      @NonNull Button btnAuthUserB, @NonNull Button btnBack, @NonNull Button btnLaunchBleScanner,
      @NonNull Button btnLaunchGattExplorer, @NonNull Button btnLaunchPosWorkflow,
      @NonNull Button btnLaunchReport, @NonNull Button btnPermissionAudit,
      @NonNull TextView tvAuditAdvisory, @NonNull TextView tvAuditDeviceId,
      @NonNull TextView tvAuditExpiry, @NonNull TextView tvAuditNetwork,
      @NonNull TextView tvAuditStatusBadge, @NonNull TextView tvDiagAndroidVer,
      @NonNull TextView tvDiagBle, @NonNull TextView tvDiagBleAdv,
      @NonNull TextView tvDiagBleCentral, @NonNull TextView tvDiagBlePeripheral,
      @NonNull TextView tvDiagBluetooth, @NonNull TextView tvDiagBtEnabled,
      @NonNull TextView tvDiagClassic, @NonNull TextView tvDiagDeviceModel,
      @NonNull TextView tvDiagGattServer, @NonNull TextView tvDiagManufacturer) {
    this.rootView = rootView;
    this.btnAuthUserA = btnAuthUserA;
    this.btnAuthUserB = btnAuthUserB;
    this.btnBack = btnBack;
    this.btnLaunchBleScanner = btnLaunchBleScanner;
    this.btnLaunchGattExplorer = btnLaunchGattExplorer;
    this.btnLaunchPosWorkflow = btnLaunchPosWorkflow;
    this.btnLaunchReport = btnLaunchReport;
    this.btnPermissionAudit = btnPermissionAudit;
    this.tvAuditAdvisory = tvAuditAdvisory;
    this.tvAuditDeviceId = tvAuditDeviceId;
    this.tvAuditExpiry = tvAuditExpiry;
    this.tvAuditNetwork = tvAuditNetwork;
    this.tvAuditStatusBadge = tvAuditStatusBadge;
    this.tvDiagAndroidVer = tvDiagAndroidVer;
    this.tvDiagBle = tvDiagBle;
    this.tvDiagBleAdv = tvDiagBleAdv;
    this.tvDiagBleCentral = tvDiagBleCentral;
    this.tvDiagBlePeripheral = tvDiagBlePeripheral;
    this.tvDiagBluetooth = tvDiagBluetooth;
    this.tvDiagBtEnabled = tvDiagBtEnabled;
    this.tvDiagClassic = tvDiagClassic;
    this.tvDiagDeviceModel = tvDiagDeviceModel;
    this.tvDiagGattServer = tvDiagGattServer;
    this.tvDiagManufacturer = tvDiagManufacturer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHardwareDiagnosticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not resolved against any
    // container. Use the three-argument form when the root will sit inside a known ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHardwareDiagnosticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Passing parent
    // still lets it supply layout parameters for the root, and attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_hardware_diagnostics, parent, false);
    // attachToParent true requires a non-null parent; with a null parent the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has already been added to parent. A missing view therefore throws
    // while the root stays attached.
    return bind(root);
  }

  @NonNull
  public static ActivityHardwareDiagnosticsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it. id always
    // holds the id of the lookup last attempted, which is the missing one whenever the block is
    // left early.
    missingId: {
      id = R.id.btnAuthUserA;
      // findChildViewById is generic, so a view found under this id but of an unrelated class
      // throws ClassCastException on this assignment instead of returning null.
      Button btnAuthUserA = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthUserA == null) {
        break missingId;
      }

      id = R.id.btnAuthUserB;
      Button btnAuthUserB = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthUserB == null) {
        break missingId;
      }

      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnLaunchBleScanner;
      Button btnLaunchBleScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunchBleScanner == null) {
        break missingId;
      }

      id = R.id.btnLaunchGattExplorer;
      Button btnLaunchGattExplorer = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunchGattExplorer == null) {
        break missingId;
      }

      id = R.id.btnLaunchPosWorkflow;
      Button btnLaunchPosWorkflow = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunchPosWorkflow == null) {
        break missingId;
      }

      id = R.id.btnLaunchReport;
      Button btnLaunchReport = ViewBindings.findChildViewById(rootView, id);
      if (btnLaunchReport == null) {
        break missingId;
      }

      id = R.id.btnPermissionAudit;
      Button btnPermissionAudit = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionAudit == null) {
        break missingId;
      }

      id = R.id.tvAuditAdvisory;
      TextView tvAuditAdvisory = ViewBindings.findChildViewById(rootView, id);
      if (tvAuditAdvisory == null) {
        break missingId;
      }

      id = R.id.tvAuditDeviceId;
      TextView tvAuditDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvAuditDeviceId == null) {
        break missingId;
      }

      id = R.id.tvAuditExpiry;
      TextView tvAuditExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvAuditExpiry == null) {
        break missingId;
      }

      id = R.id.tvAuditNetwork;
      TextView tvAuditNetwork = ViewBindings.findChildViewById(rootView, id);
      if (tvAuditNetwork == null) {
        break missingId;
      }

      id = R.id.tvAuditStatusBadge;
      TextView tvAuditStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAuditStatusBadge == null) {
        break missingId;
      }

      id = R.id.tvDiagAndroidVer;
      TextView tvDiagAndroidVer = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagAndroidVer == null) {
        break missingId;
      }

      id = R.id.tvDiagBle;
      TextView tvDiagBle = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagBle == null) {
        break missingId;
      }

      id = R.id.tvDiagBleAdv;
      TextView tvDiagBleAdv = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagBleAdv == null) {
        break missingId;
      }

      id = R.id.tvDiagBleCentral;
      TextView tvDiagBleCentral = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagBleCentral == null) {
        break missingId;
      }

      id = R.id.tvDiagBlePeripheral;
      TextView tvDiagBlePeripheral = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagBlePeripheral == null) {
        break missingId;
      }

      id = R.id.tvDiagBluetooth;
      TextView tvDiagBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagBluetooth == null) {
        break missingId;
      }

      id = R.id.tvDiagBtEnabled;
      TextView tvDiagBtEnabled = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagBtEnabled == null) {
        break missingId;
      }

      id = R.id.tvDiagClassic;
      TextView tvDiagClassic = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagClassic == null) {
        break missingId;
      }

      id = R.id.tvDiagDeviceModel;
      TextView tvDiagDeviceModel = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagDeviceModel == null) {
        break missingId;
      }

      id = R.id.tvDiagGattServer;
      TextView tvDiagGattServer = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagGattServer == null) {
        break missingId;
      }

      id = R.id.tvDiagManufacturer;
      TextView tvDiagManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (tvDiagManufacturer == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. This is the single point where an
      // instance is created.
      return new ActivityHardwareDiagnosticsBinding((ScrollView) rootView, btnAuthUserA,
          btnAuthUserB, btnBack, btnLaunchBleScanner, btnLaunchGattExplorer, btnLaunchPosWorkflow,
          btnLaunchReport, btnPermissionAudit, tvAuditAdvisory, tvAuditDeviceId, tvAuditExpiry,
          tvAuditNetwork, tvAuditStatusBadge, tvDiagAndroidVer, tvDiagBle, tvDiagBleAdv,
          tvDiagBleCentral, tvDiagBlePeripheral, tvDiagBluetooth, tvDiagBtEnabled, tvDiagClassic,
          tvDiagDeviceModel, tvDiagGattServer, tvDiagManufacturer);
    }
    // Turns the numeric id into its full resource name, a string in the form package:id/btnBack
    // when btnBack was absent, so the message names the view. Lookups stop at the first failure:
    // if both btnBack and tvDiagBle were absent, only btnBack is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as an exception rather than a null return, so neither bind nor inflate ever
    // hands back a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
