/*
 * Wraps the emulator screen's layout, a ScrollView holding seven buttons and eight text views, and
 * gives callers typed references to each of them. Callers either go through inflate, which builds
 * the view tree and passes it to bind, or call bind on a tree inflated elsewhere. bind finds every
 * required child by id and only then calls the private constructor. If any id is not found, bind
 * throws instead of returning, so each public field is set once and is non-null.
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
 * Instances come only from bind, since the constructor is private; keep one per inflated layout
 * and read the view fields from it.
 */
public final class ActivityEmulatorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnClearPosLog;

  @NonNull
  public final Button btnConnectPos;

  @NonNull
  public final Button btnGetWeight;

  @NonNull
  public final Button btnInjectMalformed;

  @NonNull
  public final Button btnRunDemo;

  @NonNull
  public final Button btnSendResponse;

  @NonNull
  public final TextView tvDemoStepLog;

  @NonNull
  public final TextView tvPosConnBadge;

  @NonNull
  public final TextView tvPosRawPacket;

  @NonNull
  public final TextView tvPosRequestDisplay;

  @NonNull
  public final TextView tvPosResponsePrefix;

  @NonNull
  public final TextView tvPosStatusMessage;

  @NonNull
  public final TextView tvPosUnitDisplay;

  @NonNull
  public final TextView tvPosWeightDisplay;

  /**
   * Stores the views exactly as bind found them and does no checks itself, so the non-null
   * guarantee rests on bind.
   */
  private ActivityEmulatorBinding(@NonNull ScrollView rootView, @NonNull Button btnBack,
      @NonNull Button btnClearPosLog, @NonNull Button btnConnectPos, @NonNull Button btnGetWeight,
      @NonNull Button btnInjectMalformed, @NonNull Button btnRunDemo,
      @NonNull Button btnSendResponse, @NonNull TextView tvDemoStepLog,
      @NonNull TextView tvPosConnBadge, @NonNull TextView tvPosRawPacket,
      @NonNull TextView tvPosRequestDisplay, @NonNull TextView tvPosResponsePrefix,
      @NonNull TextView tvPosStatusMessage, @NonNull TextView tvPosUnitDisplay,
      @NonNull TextView tvPosWeightDisplay) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearPosLog = btnClearPosLog;
    this.btnConnectPos = btnConnectPos;
    this.btnGetWeight = btnGetWeight;
    this.btnInjectMalformed = btnInjectMalformed;
    this.btnRunDemo = btnRunDemo;
    this.btnSendResponse = btnSendResponse;
    this.tvDemoStepLog = tvDemoStepLog;
    this.tvPosConnBadge = tvPosConnBadge;
    this.tvPosRawPacket = tvPosRawPacket;
    this.tvPosRequestDisplay = tvPosRequestDisplay;
    this.tvPosResponsePrefix = tvPosResponsePrefix;
    this.tvPosStatusMessage = tvPosStatusMessage;
    this.tvPosUnitDisplay = tvPosUnitDisplay;
    this.tvPosWeightDisplay = tvPosWeightDisplay;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEmulatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument form with no parent and no attaching, for a screen that
    // will set the returned root as its content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmulatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, so a parent, when given, only supplies layout
    // parameters for the root; attaching is done below by hand.
    View root = inflater.inflate(R.layout.activity_emulator, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmulatorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so after a break the variable holds the id of
    // the first view found missing. The checks run in the order shown, and that order decides
    // which name is reported when several views are absent.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearPosLog;
      Button btnClearPosLog = ViewBindings.findChildViewById(rootView, id);
      if (btnClearPosLog == null) {
        break missingId;
      }

      id = R.id.btnConnectPos;
      Button btnConnectPos = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectPos == null) {
        break missingId;
      }

      id = R.id.btnGetWeight;
      Button btnGetWeight = ViewBindings.findChildViewById(rootView, id);
      if (btnGetWeight == null) {
        break missingId;
      }

      id = R.id.btnInjectMalformed;
      Button btnInjectMalformed = ViewBindings.findChildViewById(rootView, id);
      if (btnInjectMalformed == null) {
        break missingId;
      }

      id = R.id.btnRunDemo;
      Button btnRunDemo = ViewBindings.findChildViewById(rootView, id);
      if (btnRunDemo == null) {
        break missingId;
      }

      id = R.id.btnSendResponse;
      Button btnSendResponse = ViewBindings.findChildViewById(rootView, id);
      if (btnSendResponse == null) {
        break missingId;
      }

      id = R.id.tvDemoStepLog;
      TextView tvDemoStepLog = ViewBindings.findChildViewById(rootView, id);
      if (tvDemoStepLog == null) {
        break missingId;
      }

      id = R.id.tvPosConnBadge;
      TextView tvPosConnBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvPosConnBadge == null) {
        break missingId;
      }

      id = R.id.tvPosRawPacket;
      TextView tvPosRawPacket = ViewBindings.findChildViewById(rootView, id);
      if (tvPosRawPacket == null) {
        break missingId;
      }

      id = R.id.tvPosRequestDisplay;
      TextView tvPosRequestDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvPosRequestDisplay == null) {
        break missingId;
      }

      id = R.id.tvPosResponsePrefix;
      TextView tvPosResponsePrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvPosResponsePrefix == null) {
        break missingId;
      }

      id = R.id.tvPosStatusMessage;
      TextView tvPosStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPosStatusMessage == null) {
        break missingId;
      }

      id = R.id.tvPosUnitDisplay;
      TextView tvPosUnitDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvPosUnitDisplay == null) {
        break missingId;
      }

      id = R.id.tvPosWeightDisplay;
      TextView tvPosWeightDisplay = ViewBindings.findChildViewById(rootView, id);
      if (tvPosWeightDisplay == null) {
        break missingId;
      }

      // The cast assumes the root of the given tree is a ScrollView; a root of another type throws
      // ClassCastException here, after all fifteen lookups have passed.
      return new ActivityEmulatorBinding((ScrollView) rootView, btnBack, btnClearPosLog,
          btnConnectPos, btnGetWeight, btnInjectMalformed, btnRunDemo, btnSendResponse,
          tvDemoStepLog, tvPosConnBadge, tvPosRawPacket, tvPosRequestDisplay, tvPosResponsePrefix,
          tvPosStatusMessage, tvPosUnitDisplay, tvPosWeightDisplay);
    }
    // Turns the numeric id into its resource name, in package:type/entry form, so the message says
    // which view the layout lacks; for example, it names btnRunDemo if the five lookups before it
    // succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
