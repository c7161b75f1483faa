/*
 * Exposes the views of the hardware compatibility screen, a ScrollView with two buttons and nine
 * text views, as public final fields. A binding is made through inflate, which inflates
 * R.layout.activity_hardware_compat and then calls bind, or by calling bind on an existing tree.
 * bind checks all eleven children in a fixed order and builds the object only if each one is
 * found. Otherwise it throws, naming the first absent id.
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

public final class ActivityHardwareCompatBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnGrantPermissions;

  @NonNull
  public final TextView tvAndroidVersion;

  @NonNull
  public final TextView tvDeviceModel;

  @NonNull
  public final TextView tvHwAdvertising;

  @NonNull
  public final TextView tvHwBle;

  @NonNull
  public final TextView tvHwBluetooth;

  @NonNull
  public final TextView tvHwBtEnabled;

  @NonNull
  public final TextView tvHwClassic;

  @NonNull
  public final TextView tvHwPeripheral;

  @NonNull
  public final TextView tvPermStatus;

  /**
   * Private, so every instance passes through bind's lookups first.
   */
  private ActivityHardwareCompatBinding(@NonNull ScrollView rootView, @NonNull Button btnBack,
      @NonNull Button btnGrantPermissions, @NonNull TextView tvAndroidVersion,
      @NonNull TextView tvDeviceModel, @NonNull TextView tvHwAdvertising,
      @NonNull TextView tvHwBle, @NonNull TextView tvHwBluetooth, @NonNull TextView tvHwBtEnabled,
      @NonNull TextView tvHwClassic, @NonNull TextView tvHwPeripheral,
      @NonNull TextView tvPermStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnGrantPermissions = btnGrantPermissions;
    this.tvAndroidVersion = tvAndroidVersion;
    this.tvDeviceModel = tvDeviceModel;
    this.tvHwAdvertising = tvHwAdvertising;
    this.tvHwBle = tvHwBle;
    this.tvHwBluetooth = tvHwBluetooth;
    this.tvHwBtEnabled = tvHwBtEnabled;
    this.tvHwClassic = tvHwClassic;
    this.tvHwPeripheral = tvHwPeripheral;
    this.tvPermStatus = tvPermStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHardwareCompatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the inflater has nothing to derive the root's layout parameters
    // from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHardwareCompatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; with attachToParent true it is added to parent in the
    // next step instead, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_hardware_compat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHardwareCompatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If btnBack is found but btnGrantPermissions is not, the break leaves id equal to
    // R.id.btnGrantPermissions and the lookups after it never run.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnGrantPermissions;
      Button btnGrantPermissions = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantPermissions == null) {
        break missingId;
      }

      id = R.id.tvAndroidVersion;
      TextView tvAndroidVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAndroidVersion == null) {
        break missingId;
      }

      id = R.id.tvDeviceModel;
      TextView tvDeviceModel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceModel == null) {
        break missingId;
      }

      id = R.id.tvHwAdvertising;
      TextView tvHwAdvertising = ViewBindings.findChildViewById(rootView, id);
      if (tvHwAdvertising == null) {
        break missingId;
      }

      id = R.id.tvHwBle;
      TextView tvHwBle = ViewBindings.findChildViewById(rootView, id);
      if (tvHwBle == null) {
        break missingId;
      }

      id = R.id.tvHwBluetooth;
      TextView tvHwBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (tvHwBluetooth == null) {
        break missingId;
      }

      id = R.id.tvHwBtEnabled;
      TextView tvHwBtEnabled = ViewBindings.findChildViewById(rootView, id);
      if (tvHwBtEnabled == null) {
        break missingId;
      }

      id = R.id.tvHwClassic;
      TextView tvHwClassic = ViewBindings.findChildViewById(rootView, id);
      if (tvHwClassic == null) {
        break missingId;
      }

      id = R.id.tvHwPeripheral;
      TextView tvHwPeripheral = ViewBindings.findChildViewById(rootView, id);
      if (tvHwPeripheral == null) {
        break missingId;
      }

      id = R.id.tvPermStatus;
      TextView tvPermStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPermStatus == null) {
        break missingId;
      }

      // Casting the root to ScrollView throws ClassCastException for a layout whose top view has
      // another type.
      return new ActivityHardwareCompatBinding((ScrollView) rootView, btnBack, btnGrantPermissions,
          tvAndroidVersion, tvDeviceModel, tvHwAdvertising, tvHwBle, tvHwBluetooth, tvHwBtEnabled,
          tvHwClassic, tvHwPeripheral, tvPermStatus);
    }
    // Converts the failed id to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
