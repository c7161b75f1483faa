/*
 * Binds the views of the item_ble_scan_device layout, a LinearLayout with two buttons and five
 * text views, to typed final fields. inflate creates the tree, attaching it to parent only when
 * asked, and passes it to bind. bind looks up each child by id in order and either builds the
 * instance or throws a NullPointerException naming the first id it could not find.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

public final class ItemBleScanDeviceBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; bind casts its argument to LinearLayout, so the layout's top
   * element must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConnectInspect;

  @NonNull
  public final Button btnDetails;

  @NonNull
  public final TextView tvScanAddress;

  @NonNull
  public final TextView tvScanDeviceName;

  @NonNull
  public final TextView tvScanManufacturer;

  @NonNull
  public final TextView tvScanRssi;

  @NonNull
  public final TextView tvScanServices;

  private ItemBleScanDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnConnectInspect, @NonNull Button btnDetails,
      @NonNull TextView tvScanAddress, @NonNull TextView tvScanDeviceName,
      @NonNull TextView tvScanManufacturer, @NonNull TextView tvScanRssi,
      @NonNull TextView tvScanServices) {
    this.rootView = rootView;
    this.btnConnectInspect = btnConnectInspect;
    this.btnDetails = btnDetails;
    this.tvScanAddress = tvScanAddress;
    this.tvScanDeviceName = tvScanDeviceName;
    this.tvScanManufacturer = tvScanManufacturer;
    this.tvScanRssi = tvScanRssi;
    this.tvScanServices = tvScanServices;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBleScanDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the root layout parameters from that parent
   * without adding it; passing true adds it at once and then requires parent to be non-null, since
   * addView is called on it.
   */
  @NonNull
  public static ItemBleScanDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ble_scan_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBleScanDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each lookup records its id first, so a break leaves id pointing at the missing view; with
      // btnDetails absent, for example, the message names btnDetails and the five text view
      // lookups are skipped.
      id = R.id.btnConnectInspect;
      Button btnConnectInspect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectInspect == null) {
        break missingId;
      }

      id = R.id.btnDetails;
      Button btnDetails = ViewBindings.findChildViewById(rootView, id);
      if (btnDetails == null) {
        break missingId;
      }

      id = R.id.tvScanAddress;
      TextView tvScanAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvScanAddress == null) {
        break missingId;
      }

      id = R.id.tvScanDeviceName;
      TextView tvScanDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvScanDeviceName == null) {
        break missingId;
      }

      id = R.id.tvScanManufacturer;
      TextView tvScanManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (tvScanManufacturer == null) {
        break missingId;
      }

      id = R.id.tvScanRssi;
      TextView tvScanRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvScanRssi == null) {
        break missingId;
      }

      id = R.id.tvScanServices;
      TextView tvScanServices = ViewBindings.findChildViewById(rootView, id);
      if (tvScanServices == null) {
        break missingId;
      }

      // The views are passed by position in lookup order, which must match the constructor's
      // parameter order.
      return new ItemBleScanDeviceBinding((LinearLayout) rootView, btnConnectInspect, btnDetails,
          tvScanAddress, tvScanDeviceName, tvScanManufacturer, tvScanRssi, tvScanServices);
    }
    // getResourceName gives the readable package:type/entry form of the failing id for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
