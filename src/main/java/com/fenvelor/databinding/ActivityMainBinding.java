/*
 * Holds typed references to the views of the activity_main layout, whose root is a ScrollView. A
 * caller either inflates the layout through one of the inflate overloads or passes an already
 * inflated root to bind. Both routes end in bind, which finds every required child by id and only
 * then calls the private constructor, so an instance exists only when all forty-one child views
 * were found. The references are final and never reassigned, so a binding stays tied to the one
 * view tree it was built from. If any id is absent, no binding is created and bind throws instead.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout's root as returned by getRoot; it is the same object bind received, cast to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below references the child view whose layout id has the same name, typed as
   * Button, TextView or LinearLayout; none is null in a constructed binding, because bind refuses
   * to construct one otherwise.
   */
  @NonNull
  public final TextView badgeMode;

  @NonNull
  public final TextView badgeStable;

  @NonNull
  public final TextView badgeZero;

  @NonNull
  public final Button btnConnectDevice;

  @NonNull
  public final Button btnDebugLogs;

  @NonNull
  public final Button btnEmulator;

  @NonNull
  public final Button btnHwDiagnostic;

  @NonNull
  public final Button btnLicense;

  @NonNull
  public final Button btnModeToggle;

  @NonNull
  public final Button btnSendWeight;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnStabilityToggle;

  @NonNull
  public final Button btnTare;

  @NonNull
  public final Button btnZero;

  @NonNull
  public final LinearLayout cardLicenseStatus;

  @NonNull
  public final LinearLayout displayContainer;

  /**
   * The ten digit keys and the three keys after them are bound one by one; nothing here collects
   * them into an array or list, so callers wire each separately.
   */
  @NonNull
  public final Button key0;

  @NonNull
  public final Button key1;

  @NonNull
  public final Button key2;

  @NonNull
  public final Button key3;

  @NonNull
  public final Button key4;

  @NonNull
  public final Button key5;

  @NonNull
  public final Button key6;

  @NonNull
  public final Button key7;

  @NonNull
  public final Button key8;

  @NonNull
  public final Button key9;

  @NonNull
  public final Button keyBackspace;

  @NonNull
  public final Button keyClear;

  @NonNull
  public final Button keyDot;

  @NonNull
  public final TextView tvAppTitle;

  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvGrossSub;

  @NonNull
  public final TextView tvLicenseCardBadge;

  @NonNull
  public final TextView tvLicenseCardExpiry;

  @NonNull
  public final TextView tvLicenseCardHeader;

  @NonNull
  public final TextView tvNetSub;

  @NonNull
  public final TextView tvProtocolProfileName;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTareSub;

  @NonNull
  public final TextView tvUnitDisplay;

  @NonNull
  public final TextView tvWeightDisplay;

  /**
   * Private, so bind is the only way to obtain an instance; many parameters share a type, so a
   * swapped pair of arguments would still compile, and bind's call must list the views in exactly
   * this parameter order.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull TextView badgeMode,
      @NonNull TextView badgeStable, @NonNull TextView badgeZero, @NonNull Button btnConnectDevice,
      @NonNull Button btnDebugLogs, @NonNull Button btnEmulator, @NonNull Button btnHwDiagnostic,
      @NonNull Button btnLicense, @NonNull Button btnModeToggle, @NonNull Button btnSendWeight,
      @NonNull Button btnSettings, @NonNull Button btnStabilityToggle, @NonNull Button btnTare,
      @NonNull Button btnZero, @NonNull LinearLayout cardLicenseStatus,
      @NonNull LinearLayout displayContainer, @NonNull Button key0, @NonNull Button key1,
      @NonNull Button key2, @NonNull Button key3, @NonNull Button key4, @NonNull Button key5,
      @NonNull Button key6, @NonNull Button key7, @NonNull Button key8, @NonNull Button key9,
      @NonNull Button keyBackspace, @NonNull Button keyClear, @NonNull Button keyDot,
      @NonNull TextView tvAppTitle, @NonNull TextView tvConnectionStatus, @NonNull TextView tvGrossSub,
      @NonNull TextView tvLicenseCardBadge, @NonNull TextView tvLicenseCardExpiry,
      @NonNull TextView tvLicenseCardHeader, @NonNull TextView tvNetSub,
      @NonNull TextView tvProtocolProfileName, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTareSub, @NonNull TextView tvUnitDisplay,
      @NonNull TextView tvWeightDisplay) {
    this.rootView = rootView;
    this.badgeMode = badgeMode;
    this.badgeStable = badgeStable;
    this.badgeZero = badgeZero;
    this.btnConnectDevice = btnConnectDevice;
    this.btnDebugLogs = btnDebugLogs;
    this.btnEmulator = btnEmulator;
    this.btnHwDiagnostic = btnHwDiagnostic;
    this.btnLicense = btnLicense;
    this.btnModeToggle = btnModeToggle;
    this.btnSendWeight = btnSendWeight;
    this.btnSettings = btnSettings;
    this.btnStabilityToggle = btnStabilityToggle;
    this.btnTare = btnTare;
    this.btnZero = btnZero;
    this.cardLicenseStatus = cardLicenseStatus;
    this.displayContainer = displayContainer;
    this.key0 = key0;
    this.key1 = key1;
    this.key2 = key2;
    this.key3 = key3;
    this.key4 = key4;
    this.key5 = key5;
    this.key6 = key6;
    this.key7 = key7;
    this.key8 = key8;
    this.key9 = key9;
    this.keyBackspace = keyBackspace;
    this.keyClear = keyClear;
    this.keyDot = keyDot;
    this.tvAppTitle = tvAppTitle;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvGrossSub = tvGrossSub;
    this.tvLicenseCardBadge = tvLicenseCardBadge;
    this.tvLicenseCardExpiry = tvLicenseCardExpiry;
    this.tvLicenseCardHeader = tvLicenseCardHeader;
    this.tvNetSub = tvNetSub;
    this.tvProtocolProfileName = tvProtocolProfileName;
    this.tvSubtitle = tvSubtitle;
    this.tvTareSub = tvTareSub;
    this.tvUnitDisplay = tvUnitDisplay;
    this.tvWeightDisplay = tvWeightDisplay;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView on every call; this is the view to show or to add to a
    // container.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches separately below, so the returned view is
    // the layout root rather than the parent, which the inflater would return when attaching;
    // parent still serves to build the root's layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; a null parent here throws NullPointerException,
      // so callers asking to attach must supply one.
      parent.addView(root);
    }
    // Searches the fresh tree again; this fails only if the layout lacks an id bind requires or
    // its root is not a ScrollView.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup sits inside this labeled block; the first null result breaks out with id still
    // holding the id that failed, skipping the remaining lookups and the constructor.
    missingId: {
      id = R.id.badgeMode;
      // Searches the views under rootView for the id; a null result means the layout has no such
      // view.
      TextView badgeMode = ViewBindings.findChildViewById(rootView, id);
      if (badgeMode == null) {
        break missingId;
      }

      // The order of lookups decides which id is reported when several are missing, since only the
      // first failure is named.
      id = R.id.badgeStable;
      TextView badgeStable = ViewBindings.findChildViewById(rootView, id);
      if (badgeStable == null) {
        break missingId;
      }

      id = R.id.badgeZero;
      TextView badgeZero = ViewBindings.findChildViewById(rootView, id);
      if (badgeZero == null) {
        break missingId;
      }

      id = R.id.btnConnectDevice;
      Button btnConnectDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectDevice == null) {
        break missingId;
      }

      id = R.id.btnDebugLogs;
      Button btnDebugLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnDebugLogs == null) {
        break missingId;
      }

      id = R.id.btnEmulator;
      Button btnEmulator = ViewBindings.findChildViewById(rootView, id);
      if (btnEmulator == null) {
        break missingId;
      }

      id = R.id.btnHwDiagnostic;
      Button btnHwDiagnostic = ViewBindings.findChildViewById(rootView, id);
      if (btnHwDiagnostic == null) {
        break missingId;
      }

      id = R.id.btnLicense;
      Button btnLicense = ViewBindings.findChildViewById(rootView, id);
      if (btnLicense == null) {
        break missingId;
      }

      id = R.id.btnModeToggle;
      Button btnModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnModeToggle == null) {
        break missingId;
      }

      id = R.id.btnSendWeight;
      Button btnSendWeight = ViewBindings.findChildViewById(rootView, id);
      if (btnSendWeight == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnStabilityToggle;
      Button btnStabilityToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnStabilityToggle == null) {
        break missingId;
      }

      id = R.id.btnTare;
      Button btnTare = ViewBindings.findChildViewById(rootView, id);
      if (btnTare == null) {
        break missingId;
      }

      id = R.id.btnZero;
      Button btnZero = ViewBindings.findChildViewById(rootView, id);
      if (btnZero == null) {
        break missingId;
      }

      id = R.id.cardLicenseStatus;
      LinearLayout cardLicenseStatus = ViewBindings.findChildViewById(rootView, id);
      if (cardLicenseStatus == null) {
        break missingId;
      }

      id = R.id.displayContainer;
      LinearLayout displayContainer = ViewBindings.findChildViewById(rootView, id);
      if (displayContainer == null) {
        break missingId;
      }

      id = R.id.key0;
      Button key0 = ViewBindings.findChildViewById(rootView, id);
      if (key0 == null) {
        break missingId;
      }

      id = R.id.key1;
      Button key1 = ViewBindings.findChildViewById(rootView, id);
      if (key1 == null) {
        break missingId;
      }

      id = R.id.key2;
      Button key2 = ViewBindings.findChildViewById(rootView, id);
      if (key2 == null) {
        break missingId;
      }

      id = R.id.key3;
      Button key3 = ViewBindings.findChildViewById(rootView, id);
      if (key3 == null) {
        break missingId;
      }

      id = R.id.key4;
      Button key4 = ViewBindings.findChildViewById(rootView, id);
      if (key4 == null) {
        break missingId;
      }

      id = R.id.key5;
      Button key5 = ViewBindings.findChildViewById(rootView, id);
      if (key5 == null) {
        break missingId;
      }

      id = R.id.key6;
      Button key6 = ViewBindings.findChildViewById(rootView, id);
      if (key6 == null) {
        break missingId;
      }

      id = R.id.key7;
      Button key7 = ViewBindings.findChildViewById(rootView, id);
      if (key7 == null) {
        break missingId;
      }

      id = R.id.key8;
      Button key8 = ViewBindings.findChildViewById(rootView, id);
      if (key8 == null) {
        break missingId;
      }

      id = R.id.key9;
      Button key9 = ViewBindings.findChildViewById(rootView, id);
      if (key9 == null) {
        break missingId;
      }

      id = R.id.keyBackspace;
      Button keyBackspace = ViewBindings.findChildViewById(rootView, id);
      if (keyBackspace == null) {
        break missingId;
      }

      id = R.id.keyClear;
      Button keyClear = ViewBindings.findChildViewById(rootView, id);
      if (keyClear == null) {
        break missingId;
      }

      id = R.id.keyDot;
      Button keyDot = ViewBindings.findChildViewById(rootView, id);
      if (keyDot == null) {
        break missingId;
      }

      id = R.id.tvAppTitle;
      TextView tvAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppTitle == null) {
        break missingId;
      }

      id = R.id.tvConnectionStatus;
      TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tvGrossSub;
      TextView tvGrossSub = ViewBindings.findChildViewById(rootView, id);
      if (tvGrossSub == null) {
        break missingId;
      }

      id = R.id.tvLicenseCardBadge;
      TextView tvLicenseCardBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseCardBadge == null) {
        break missingId;
      }

      id = R.id.tvLicenseCardExpiry;
      TextView tvLicenseCardExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseCardExpiry == null) {
        break missingId;
      }

      id = R.id.tvLicenseCardHeader;
      TextView tvLicenseCardHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseCardHeader == null) {
        break missingId;
      }

      id = R.id.tvNetSub;
      TextView tvNetSub = ViewBindings.findChildViewById(rootView, id);
      if (tvNetSub == null) {
        break missingId;
      }

      id = R.id.tvProtocolProfileName;
      TextView tvProtocolProfileName = ViewBindings.findChildViewById(rootView, id);
      if (tvProtocolProfileName == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTareSub;
      TextView tvTareSub = ViewBindings.findChildViewById(rootView, id);
      if (tvTareSub == null) {
        break missingId;
      }

      id = R.id.tvUnitDisplay;
      TextView tvUnitDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitDisplay == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all forty-one ids resolved.
      id = R.id.tvWeightDisplay;
      TextView tvWeightDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightDisplay == null) {
        break missingId;
      }

      // The ScrollView cast happens here, after every lookup, so a root of another type surfaces
      // as ClassCastException rather than as the missing-view error.
      return new ActivityMainBinding((ScrollView) rootView, badgeMode, badgeStable, badgeZero,
          btnConnectDevice, btnDebugLogs, btnEmulator, btnHwDiagnostic, btnLicense, btnModeToggle,
          btnSendWeight, btnSettings, btnStabilityToggle, btnTare, btnZero, cardLicenseStatus,
          displayContainer, key0, key1, key2, key3, key4, key5, key6, key7, key8, key9,
          keyBackspace, keyClear, keyDot, tvAppTitle, tvConnectionStatus, tvGrossSub,
          tvLicenseCardBadge, tvLicenseCardExpiry, tvLicenseCardHeader, tvNetSub,
          tvProtocolProfileName, tvSubtitle, tvTareSub, tvUnitDisplay, tvWeightDisplay);
    }
    // Converts the failing id to its full resource name, in package:type/entry form, so the
    // message names the view; for example, a layout lacking only keyDot runs the lookups through
    // keyClear, sets id to R.id.keyDot, breaks, and the message ends with keyDot's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning null, so the @NonNull return holds; a layout missing a view
    // fails at this point instead of later on a field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
