/*
 * Gives typed access to the views of the GATT explorer layout: a ScrollView root with six buttons,
 * two EditText inputs, one LinearLayout container and six text views. inflate creates the tree
 * from R.layout.activity_gatt_explorer and forwards it to bind, and bind can also be called
 * directly on a tree inflated elsewhere. bind looks up all fifteen children before building the
 * object. Either every field is filled, or no binding is created and an exception names the first
 * view that was absent.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

public final class ActivityGattExplorerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnClearMonitor;

  @NonNull
  public final Button btnCopyMonitor;

  @NonNull
  public final Button btnExportMonitor;

  @NonNull
  public final Button btnSendRawAscii;

  @NonNull
  public final Button btnSendRawHex;

  @NonNull
  public final EditText etRawAscii;

  @NonNull
  public final EditText etRawHex;

  /**
   * Only the container reference is held here; views later added to it are not tracked by the
   * binding.
   */
  @NonNull
  public final LinearLayout servicesContainer;

  @NonNull
  public final TextView tvAnalyzerSummary;

  @NonNull
  public final TextView tvConnStatus;

  @NonNull
  public final TextView tvDetectedPattern;

  @NonNull
  public final TextView tvMonitorLogs;

  @NonNull
  public final TextView tvTargetAddress;

  @NonNull
  public final TextView tvTargetName;

  /**
   * Reachable only from bind, which has already checked that none of these arguments is null.
   */
  private ActivityGattExplorerBinding(@NonNull ScrollView rootView, @NonNull Button btnBack,
      @NonNull Button btnClearMonitor, @NonNull Button btnCopyMonitor,
      @NonNull Button btnExportMonitor, @NonNull Button btnSendRawAscii,
      @NonNull Button btnSendRawHex, @NonNull EditText etRawAscii, @NonNull EditText etRawHex,
      @NonNull LinearLayout servicesContainer, @NonNull TextView tvAnalyzerSummary,
      @NonNull TextView tvConnStatus, @NonNull TextView tvDetectedPattern,
      @NonNull TextView tvMonitorLogs, @NonNull TextView tvTargetAddress,
      @NonNull TextView tvTargetName) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearMonitor = btnClearMonitor;
    this.btnCopyMonitor = btnCopyMonitor;
    this.btnExportMonitor = btnExportMonitor;
    this.btnSendRawAscii = btnSendRawAscii;
    this.btnSendRawHex = btnSendRawHex;
    this.etRawAscii = etRawAscii;
    this.etRawHex = etRawHex;
    this.servicesContainer = servicesContainer;
    this.tvAnalyzerSummary = tvAnalyzerSummary;
    this.tvConnStatus = tvConnStatus;
    this.tvDetectedPattern = tvDetectedPattern;
    this.tvMonitorLogs = tvMonitorLogs;
    this.tvTargetAddress = tvTargetAddress;
    this.tvTargetName = tvTargetName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGattExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the full form with a null parent and attachToParent false, so the root comes
    // back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGattExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; parent, if any, is used only to compute the
    // root's layout parameters.
    View root = inflater.inflate(R.layout.activity_gatt_explorer, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGattExplorerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below while id
    // still holds the value that failed. The lookups run top to bottom, so if both etRawHex and
    // tvTargetName were absent, only etRawHex is reported.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearMonitor;
      Button btnClearMonitor = ViewBindings.findChildViewById(rootView, id);
      if (btnClearMonitor == null) {
        break missingId;
      }

      id = R.id.btnCopyMonitor;
      Button btnCopyMonitor = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyMonitor == null) {
        break missingId;
      }

      id = R.id.btnExportMonitor;
      Button btnExportMonitor = ViewBindings.findChildViewById(rootView, id);
      if (btnExportMonitor == null) {
        break missingId;
      }

      id = R.id.btnSendRawAscii;
      Button btnSendRawAscii = ViewBindings.findChildViewById(rootView, id);
      if (btnSendRawAscii == null) {
        break missingId;
      }

      id = R.id.btnSendRawHex;
      Button btnSendRawHex = ViewBindings.findChildViewById(rootView, id);
      if (btnSendRawHex == null) {
        break missingId;
      }

      id = R.id.etRawAscii;
      // The generic lookup result is assigned to the declared type, so a view with this id but of
      // another type fails with ClassCastException rather than breaking out.
      EditText etRawAscii = ViewBindings.findChildViewById(rootView, id);
      if (etRawAscii == null) {
        break missingId;
      }

      id = R.id.etRawHex;
      EditText etRawHex = ViewBindings.findChildViewById(rootView, id);
      if (etRawHex == null) {
        break missingId;
      }

      id = R.id.servicesContainer;
      LinearLayout servicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (servicesContainer == null) {
        break missingId;
      }

      id = R.id.tvAnalyzerSummary;
      TextView tvAnalyzerSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvAnalyzerSummary == null) {
        break missingId;
      }

      id = R.id.tvConnStatus;
      TextView tvConnStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnStatus == null) {
        break missingId;
      }

      id = R.id.tvDetectedPattern;
      TextView tvDetectedPattern = ViewBindings.findChildViewById(rootView, id);
      if (tvDetectedPattern == null) {
        break missingId;
      }

      id = R.id.tvMonitorLogs;
      TextView tvMonitorLogs = ViewBindings.findChildViewById(rootView, id);
      if (tvMonitorLogs == null) {
        break missingId;
      }

      id = R.id.tvTargetAddress;
      TextView tvTargetAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetAddress == null) {
        break missingId;
      }

      id = R.id.tvTargetName;
      TextView tvTargetName = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetName == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException if the layout's top view is not a
      // ScrollView.
      return new ActivityGattExplorerBinding((ScrollView) rootView, btnBack, btnClearMonitor,
          btnCopyMonitor, btnExportMonitor, btnSendRawAscii, btnSendRawHex, etRawAscii, etRawHex,
          servicesContainer, tvAnalyzerSummary, tvConnStatus, tvDetectedPattern, tvMonitorLogs,
          tvTargetAddress, tvTargetName);
    }
    // Reached only through a break; getResourceName gives the package:type/entry name, which is
    // appended to the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
