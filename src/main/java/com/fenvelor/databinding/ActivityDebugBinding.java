/*
 * Binds the activity_debug layout, whose root is a LinearLayout, to eleven public view fields:
 * nine buttons, a RecyclerView and a TextView. inflate creates the layout and hands its root to
 * bind. bind fetches the eleven views in declaration order and constructs the binding only once
 * every lookup succeeds. On the first missing id it throws NullPointerException with that view's
 * resource name. Each bind call performs fresh lookups and returns a new instance that shares no
 * state with earlier ones.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

public final class ActivityDebugBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the layout root to LinearLayout only after all eleven
   * lookups pass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnClearLogs;

  @NonNull
  public final Button btnCopyLogs;

  @NonNull
  public final Button btnExportLogs;

  /**
   * The five filter buttons, btnFilterAll through btnFilterTx, are plain Button fields. The views
   * with these ids must be Buttons or subclasses, or bind fails with ClassCastException.
   */
  @NonNull
  public final Button btnFilterAll;

  @NonNull
  public final Button btnFilterErrors;

  @NonNull
  public final Button btnFilterRx;

  @NonNull
  public final Button btnFilterSystem;

  @NonNull
  public final Button btnFilterTx;

  @NonNull
  public final RecyclerView rvPacketLogs;

  @NonNull
  public final TextView tvLogCount;

  /**
   * Private, so only bind can construct an instance. Ten of the eleven view parameters are Buttons
   * or have neighbouring Button types, so bind must pass them in this exact order; a swap would
   * compile but mislabel the buttons.
   */
  private ActivityDebugBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnClearLogs, @NonNull Button btnCopyLogs, @NonNull Button btnExportLogs,
      @NonNull Button btnFilterAll, @NonNull Button btnFilterErrors, @NonNull Button btnFilterRx,
      @NonNull Button btnFilterSystem, @NonNull Button btnFilterTx,
      @NonNull RecyclerView rvPacketLogs, @NonNull TextView tvLogCount) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearLogs = btnClearLogs;
    this.btnCopyLogs = btnCopyLogs;
    this.btnExportLogs = btnExportLogs;
    this.btnFilterAll = btnFilterAll;
    this.btnFilterErrors = btnFilterErrors;
    this.btnFilterRx = btnFilterRx;
    this.btnFilterSystem = btnFilterSystem;
    this.btnFilterTx = btnFilterTx;
    this.rvPacketLogs = rvPacketLogs;
    this.tvLogCount = tvLogCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attach yield a detached root without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so root is the layout's own LinearLayout and not a parent, which
    // keeps bind's root cast valid.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    // When attaching, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnBack;
      // The generic lookup casts to Button at this assignment. A view of another type with this id
      // throws ClassCastException rather than breaking out.
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnClearLogs;
      Button btnClearLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLogs == null) {
        break missingId;
      }

      id = R.id.btnCopyLogs;
      Button btnCopyLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyLogs == null) {
        break missingId;
      }

      id = R.id.btnExportLogs;
      Button btnExportLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnExportLogs == null) {
        break missingId;
      }

      id = R.id.btnFilterAll;
      Button btnFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterAll == null) {
        break missingId;
      }

      id = R.id.btnFilterErrors;
      Button btnFilterErrors = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterErrors == null) {
        break missingId;
      }

      id = R.id.btnFilterRx;
      Button btnFilterRx = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterRx == null) {
        break missingId;
      }

      id = R.id.btnFilterSystem;
      Button btnFilterSystem = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterSystem == null) {
        break missingId;
      }

      id = R.id.btnFilterTx;
      Button btnFilterTx = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterTx == null) {
        break missingId;
      }

      // rvPacketLogs must be a RecyclerView. If the view exists with another type, bind throws
      // ClassCastException here rather than the missing-view error.
      id = R.id.rvPacketLogs;
      RecyclerView rvPacketLogs = ViewBindings.findChildViewById(rootView, id);
      if (rvPacketLogs == null) {
        break missingId;
      }

      id = R.id.tvLogCount;
      TextView tvLogCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLogCount == null) {
        break missingId;
      }

      // Reached only after all eleven lookups return non-null views, so every field of the new
      // instance is set.
      return new ActivityDebugBinding((LinearLayout) rootView, btnBack, btnClearLogs, btnCopyLogs,
          btnExportLogs, btnFilterAll, btnFilterErrors, btnFilterRx, btnFilterSystem, btnFilterTx,
          rvPacketLogs, tvLogCount);
    }
    // id holds whichever lookup failed first. The resource name turns it into a package-qualified
    // id such as com.fenvelor:id/btnCopyLogs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
