/*
 * Binds the activity_connection layout, whose root is a ScrollView, to 34 public view fields: nine
 * btn buttons, four tab buttons, five LinearLayout panels, a progress bar, a RecyclerView and
 * fourteen TextViews. inflate creates the layout and passes its root to bind. bind fetches each
 * view by id in the order the fields are declared, then passes them all to the private
 * constructor. Nothing is cached: each bind call repeats all lookups and returns a new instance. A
 * single missing id aborts the whole bind with an exception, so a caller never holds a partly
 * filled binding.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

public final class ActivityConnectionBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. Its ScrollView type is enforced solely by the cast in bind's
   * return statement.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is final and non-null, set once by the constructor. Callers read them
   * directly because there are no getters.
   */
  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnDisconnectActive;

  @NonNull
  public final Button btnNamePresetDefault;

  @NonNull
  public final Button btnNamePresetVtws;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final Button btnScanClassicDevices;

  @NonNull
  public final Button btnStartSppServer;

  @NonNull
  public final Button btnStopAdvertising;

  @NonNull
  public final Button btnToggleAdvertising;

  /**
   * The five LinearLayout fields require the view with each id to be a LinearLayout or a subclass.
   * bind assigns each lookup result to a LinearLayout local, which inserts that cast.
   */
  @NonNull
  public final LinearLayout cardActiveConnection;

  @NonNull
  public final LinearLayout layoutRoleSelector;

  @NonNull
  public final LinearLayout layoutScanControls;

  @NonNull
  public final LinearLayout panelBleServer;

  @NonNull
  public final LinearLayout panelClassicSppControls;

  /**
   * progressBarScan and rvDevices are the only ProgressBar and RecyclerView fields, so the layout
   * views with those ids must have exactly those types or subclasses.
   */
  @NonNull
  public final ProgressBar progressBarScan;

  @NonNull
  public final RecyclerView rvDevices;

  /**
   * tabBle, tabRoleClient, tabRoleServer and tabSpp are typed as Button, the same as the btn
   * fields. The layout must declare them as Buttons or subclasses.
   */
  @NonNull
  public final Button tabBle;

  @NonNull
  public final Button tabRoleClient;

  @NonNull
  public final Button tabRoleServer;

  @NonNull
  public final Button tabSpp;

  /**
   * The fourteen TextView fields run from tvActiveDeviceName through tvServerStatusBadge. Any view
   * with one of these ids that is not a TextView makes bind throw ClassCastException.
   */
  @NonNull
  public final TextView tvActiveDeviceName;

  @NonNull
  public final TextView tvActiveDeviceStatus;

  @NonNull
  public final TextView tvBtHardwareStatus;

  @NonNull
  public final TextView tvCapAdv;

  @NonNull
  public final TextView tvCapBle;

  @NonNull
  public final TextView tvCapBt;

  @NonNull
  public final TextView tvCapClassic;

  @NonNull
  public final TextView tvCapPeripheral;

  @NonNull
  public final TextView tvDeviceListHeader;

  @NonNull
  public final TextView tvPeripheralWarning;

  @NonNull
  public final TextView tvServerAdvName;

  @NonNull
  public final TextView tvServerClients;

  @NonNull
  public final TextView tvServerDesc;

  @NonNull
  public final TextView tvServerStatusBadge;

  /**
   * The parameter order must match the argument order in bind's return. Many neighbours share a
   * type, such as the nine consecutive Buttons, so swapping two of them would still compile and
   * silently bind a field to the wrong view.
   */
  private ActivityConnectionBinding(@NonNull ScrollView rootView, @NonNull Button btnBack,
      @NonNull Button btnDisconnectActive, @NonNull Button btnNamePresetDefault,
      @NonNull Button btnNamePresetVtws, @NonNull Button btnScan,
      @NonNull Button btnScanClassicDevices, @NonNull Button btnStartSppServer,
      @NonNull Button btnStopAdvertising, @NonNull Button btnToggleAdvertising,
      @NonNull LinearLayout cardActiveConnection, @NonNull LinearLayout layoutRoleSelector,
      @NonNull LinearLayout layoutScanControls, @NonNull LinearLayout panelBleServer,
      @NonNull LinearLayout panelClassicSppControls, @NonNull ProgressBar progressBarScan,
      @NonNull RecyclerView rvDevices, @NonNull Button tabBle, @NonNull Button tabRoleClient,
      @NonNull Button tabRoleServer, @NonNull Button tabSpp, @NonNull TextView tvActiveDeviceName,
      @NonNull TextView tvActiveDeviceStatus, @NonNull TextView tvBtHardwareStatus,
      @NonNull TextView tvCapAdv, @NonNull TextView tvCapBle, @NonNull TextView tvCapBt,
      @NonNull TextView tvCapClassic, @NonNull TextView tvCapPeripheral,
      @NonNull TextView tvDeviceListHeader, @NonNull TextView tvPeripheralWarning,
      @NonNull TextView tvServerAdvName, @NonNull TextView tvServerClients,
      @NonNull TextView tvServerDesc, @NonNull TextView tvServerStatusBadge) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnDisconnectActive = btnDisconnectActive;
    this.btnNamePresetDefault = btnNamePresetDefault;
    this.btnNamePresetVtws = btnNamePresetVtws;
    this.btnScan = btnScan;
    this.btnScanClassicDevices = btnScanClassicDevices;
    this.btnStartSppServer = btnStartSppServer;
    this.btnStopAdvertising = btnStopAdvertising;
    this.btnToggleAdvertising = btnToggleAdvertising;
    this.cardActiveConnection = cardActiveConnection;
    this.layoutRoleSelector = layoutRoleSelector;
    this.layoutScanControls = layoutScanControls;
    this.panelBleServer = panelBleServer;
    this.panelClassicSppControls = panelClassicSppControls;
    this.progressBarScan = progressBarScan;
    this.rvDevices = rvDevices;
    this.tabBle = tabBle;
    this.tabRoleClient = tabRoleClient;
    this.tabRoleServer = tabRoleServer;
    this.tabSpp = tabSpp;
    this.tvActiveDeviceName = tvActiveDeviceName;
    this.tvActiveDeviceStatus = tvActiveDeviceStatus;
    this.tvBtHardwareStatus = tvBtHardwareStatus;
    this.tvCapAdv = tvCapAdv;
    this.tvCapBle = tvCapBle;
    this.tvCapBt = tvCapBt;
    this.tvCapClassic = tvCapClassic;
    this.tvCapPeripheral = tvCapPeripheral;
    this.tvDeviceListHeader = tvDeviceListHeader;
    this.tvPeripheralWarning = tvPeripheralWarning;
    this.tvServerAdvName = tvServerAdvName;
    this.tvServerClients = tvServerClients;
    this.tvServerDesc = tvServerDesc;
    this.tvServerStatusBadge = tvServerStatusBadge;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers get the concrete root without
   * casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach. The root is built without parent layout params
    // and stays detached until the caller adds it, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the view separately keeps root equal to the ScrollView,
    // which bind needs for its cast. An attaching inflate would return the parent instead.
    View root = inflater.inflate(R.layout.activity_connection, parent, false);
    // parent is dereferenced when attaching, so a true flag with a null parent throws
    // NullPointerException here, before any lookup runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnBack;
      // findChildViewById is generic, so its result is cast at this assignment. If the view with
      // this id is not a Button, a ClassCastException is raised instead of breaking out of the
      // block.
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDisconnectActive;
      Button btnDisconnectActive = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnectActive == null) {
        break missingId;
      }

      id = R.id.btnNamePresetDefault;
      Button btnNamePresetDefault = ViewBindings.findChildViewById(rootView, id);
      if (btnNamePresetDefault == null) {
        break missingId;
      }

      id = R.id.btnNamePresetVtws;
      Button btnNamePresetVtws = ViewBindings.findChildViewById(rootView, id);
      if (btnNamePresetVtws == null) {
        break missingId;
      }

      id = R.id.btnScan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnScanClassicDevices;
      Button btnScanClassicDevices = ViewBindings.findChildViewById(rootView, id);
      if (btnScanClassicDevices == null) {
        break missingId;
      }

      id = R.id.btnStartSppServer;
      Button btnStartSppServer = ViewBindings.findChildViewById(rootView, id);
      if (btnStartSppServer == null) {
        break missingId;
      }

      id = R.id.btnStopAdvertising;
      Button btnStopAdvertising = ViewBindings.findChildViewById(rootView, id);
      if (btnStopAdvertising == null) {
        break missingId;
      }

      id = R.id.btnToggleAdvertising;
      Button btnToggleAdvertising = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleAdvertising == null) {
        break missingId;
      }

      // The LinearLayout lookups start here. Each one sets id before searching, so a failure at
      // any point carries the right id to the error message.
      id = R.id.cardActiveConnection;
      LinearLayout cardActiveConnection = ViewBindings.findChildViewById(rootView, id);
      if (cardActiveConnection == null) {
        break missingId;
      }

      id = R.id.layoutRoleSelector;
      LinearLayout layoutRoleSelector = ViewBindings.findChildViewById(rootView, id);
      if (layoutRoleSelector == null) {
        break missingId;
      }

      id = R.id.layoutScanControls;
      LinearLayout layoutScanControls = ViewBindings.findChildViewById(rootView, id);
      if (layoutScanControls == null) {
        break missingId;
      }

      id = R.id.panelBleServer;
      LinearLayout panelBleServer = ViewBindings.findChildViewById(rootView, id);
      if (panelBleServer == null) {
        break missingId;
      }

      id = R.id.panelClassicSppControls;
      LinearLayout panelClassicSppControls = ViewBindings.findChildViewById(rootView, id);
      if (panelClassicSppControls == null) {
        break missingId;
      }

      id = R.id.progressBarScan;
      ProgressBar progressBarScan = ViewBindings.findChildViewById(rootView, id);
      if (progressBarScan == null) {
        break missingId;
      }

      // If rvDevices exists but is not a RecyclerView, bind throws ClassCastException here; only a
      // missing view gives the missing-view message.
      id = R.id.rvDevices;
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      // The tab ids follow the panels. A missing tab stops the bind before any TextView is looked
      // up.
      id = R.id.tabBle;
      Button tabBle = ViewBindings.findChildViewById(rootView, id);
      if (tabBle == null) {
        break missingId;
      }

      id = R.id.tabRoleClient;
      Button tabRoleClient = ViewBindings.findChildViewById(rootView, id);
      if (tabRoleClient == null) {
        break missingId;
      }

      id = R.id.tabRoleServer;
      Button tabRoleServer = ViewBindings.findChildViewById(rootView, id);
      if (tabRoleServer == null) {
        break missingId;
      }

      id = R.id.tabSpp;
      Button tabSpp = ViewBindings.findChildViewById(rootView, id);
      if (tabSpp == null) {
        break missingId;
      }

      // Fourteen TextView lookups remain. Each must succeed, or the remaining lookups are skipped.
      id = R.id.tvActiveDeviceName;
      TextView tvActiveDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveDeviceName == null) {
        break missingId;
      }

      id = R.id.tvActiveDeviceStatus;
      TextView tvActiveDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tvBtHardwareStatus;
      TextView tvBtHardwareStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBtHardwareStatus == null) {
        break missingId;
      }

      id = R.id.tvCapAdv;
      TextView tvCapAdv = ViewBindings.findChildViewById(rootView, id);
      if (tvCapAdv == null) {
        break missingId;
      }

      id = R.id.tvCapBle;
      TextView tvCapBle = ViewBindings.findChildViewById(rootView, id);
      if (tvCapBle == null) {
        break missingId;
      }

      id = R.id.tvCapBt;
      TextView tvCapBt = ViewBindings.findChildViewById(rootView, id);
      if (tvCapBt == null) {
        break missingId;
      }

      id = R.id.tvCapClassic;
      TextView tvCapClassic = ViewBindings.findChildViewById(rootView, id);
      if (tvCapClassic == null) {
        break missingId;
      }

      id = R.id.tvCapPeripheral;
      TextView tvCapPeripheral = ViewBindings.findChildViewById(rootView, id);
      if (tvCapPeripheral == null) {
        break missingId;
      }

      id = R.id.tvDeviceListHeader;
      TextView tvDeviceListHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceListHeader == null) {
        break missingId;
      }

      id = R.id.tvPeripheralWarning;
      TextView tvPeripheralWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvPeripheralWarning == null) {
        break missingId;
      }

      id = R.id.tvServerAdvName;
      TextView tvServerAdvName = ViewBindings.findChildViewById(rootView, id);
      if (tvServerAdvName == null) {
        break missingId;
      }

      id = R.id.tvServerClients;
      TextView tvServerClients = ViewBindings.findChildViewById(rootView, id);
      if (tvServerClients == null) {
        break missingId;
      }

      id = R.id.tvServerDesc;
      TextView tvServerDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvServerDesc == null) {
        break missingId;
      }

      // The last lookup. Reaching the return below means all 34 views were found.
      id = R.id.tvServerStatusBadge;
      TextView tvServerStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvServerStatusBadge == null) {
        break missingId;
      }

      // The root cast runs only after every lookup. If a LinearLayout root held every id, the
      // lookups would pass and ClassCastException would be raised here, not the missing-view
      // error.
      return new ActivityConnectionBinding((ScrollView) rootView, btnBack, btnDisconnectActive,
          btnNamePresetDefault, btnNamePresetVtws, btnScan, btnScanClassicDevices,
          btnStartSppServer, btnStopAdvertising, btnToggleAdvertising, cardActiveConnection,
          layoutRoleSelector, layoutScanControls, panelBleServer, panelClassicSppControls,
          progressBarScan, rvDevices, tabBle, tabRoleClient, tabRoleServer, tabSpp,
          tvActiveDeviceName, tvActiveDeviceStatus, tvBtHardwareStatus, tvCapAdv, tvCapBle, tvCapBt,
          tvCapClassic, tvCapPeripheral, tvDeviceListHeader, tvPeripheralWarning, tvServerAdvName,
          tvServerClients, tvServerDesc, tvServerStatusBadge);
    }
    // When several views are missing, only the first in lookup order is reported, such as
    // "com.fenvelor:id/btnBack".
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws rather than returning null, which is how its @NonNull contract holds.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
