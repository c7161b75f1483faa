/*
 * Binds the five child views of the activity_ble_scanner layout, whose root is a LinearLayout, to
 * typed fields. Both inflate overloads create the layout and hand its root to bind. bind looks up
 * each child by id in a fixed order and builds an instance only when every lookup succeeds;
 * otherwise it throws, naming the first missing id. The fields are final and set only in the
 * private constructor, so callers obtain instances through inflate or bind.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

public final class ActivityBleScannerBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the layout root to LinearLayout only after every child lookup
   * has succeeded, so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnToggleScan;

  @NonNull
  public final RecyclerView rvBleDevices;

  @NonNull
  public final ProgressBar scanProgress;

  @NonNull
  public final TextView tvDeviceCount;

  /**
   * Private, so every instance comes from bind with all five views already found and non-null.
   */
  private ActivityBleScannerBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnToggleScan, @NonNull RecyclerView rvBleDevices,
      @NonNull ProgressBar scanProgress, @NonNull TextView tvDeviceCount) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnToggleScan = btnToggleScan;
    this.rvBleDevices = rvBleDevices;
    this.scanProgress = scanProgress;
    this.tvDeviceCount = tvDeviceCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBleScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params generated from a parent, and it is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBleScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and then added by hand. That way bind receives the
    // layout root itself, not the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_ble_scanner, parent, false);
    // A true flag calls addView on parent, so callers that attach must pass a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBleScannerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnToggleScan;
      Button btnToggleScan = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleScan == null) {
        break missingId;
      }

      id = R.id.rvBleDevices;
      RecyclerView rvBleDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvBleDevices == null) {
        break missingId;
      }

      id = R.id.scanProgress;
      ProgressBar scanProgress = ViewBindings.findChildViewById(rootView, id);
      if (scanProgress == null) {
        break missingId;
      }

      id = R.id.tvDeviceCount;
      TextView tvDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceCount == null) {
        break missingId;
      }

      return new ActivityBleScannerBinding((LinearLayout) rootView, btnBack, btnToggleScan,
          rvBleDevices, scanProgress, tvDeviceCount);
    }
    // id still holds the lookup that failed, giving a message such as "Missing required view with
    // ID: com.fenvelor:id/btnBack".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
