/*
 * Binds the activity_diagnostic_report layout, whose root is a LinearLayout, to four buttons and a
 * TextView. inflate creates the layout and passes its root to bind. bind looks up the five views
 * by id in order and builds the binding only when all are present; otherwise it throws naming the
 * first missing id.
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

public final class ActivityDiagnosticReportBinding implements ViewBinding {
  /**
   * Exposed through getRoot. bind casts the root to LinearLayout only after all five lookups
   * succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnCopyReport;

  @NonNull
  public final Button btnExportJson;

  @NonNull
  public final Button btnExportTxt;

  @NonNull
  public final TextView tvReportContent;

  /**
   * Private, so every instance comes from bind with all five views found. The four Button
   * parameters are adjacent, so their order must match bind's arguments.
   */
  private ActivityDiagnosticReportBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnCopyReport, @NonNull Button btnExportJson, @NonNull Button btnExportTxt,
      @NonNull TextView tvReportContent) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCopyReport = btnCopyReport;
    this.btnExportJson = btnExportJson;
    this.btnExportTxt = btnExportTxt;
    this.tvReportContent = tvReportContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDiagnosticReportBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root is built without parent layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDiagnosticReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout's own root rather than a parent. When
    // attaching, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_diagnostic_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDiagnosticReportBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCopyReport;
      Button btnCopyReport = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyReport == null) {
        break missingId;
      }

      id = R.id.btnExportJson;
      Button btnExportJson = ViewBindings.findChildViewById(rootView, id);
      if (btnExportJson == null) {
        break missingId;
      }

      id = R.id.btnExportTxt;
      Button btnExportTxt = ViewBindings.findChildViewById(rootView, id);
      if (btnExportTxt == null) {
        break missingId;
      }

      id = R.id.tvReportContent;
      TextView tvReportContent = ViewBindings.findChildViewById(rootView, id);
      if (tvReportContent == null) {
        break missingId;
      }

      // Reached only when btnBack through tvReportContent were all found.
      return new ActivityDiagnosticReportBinding((LinearLayout) rootView, btnBack, btnCopyReport,
          btnExportJson, btnExportTxt, tvReportContent);
    }
    // id still holds the lookup that broke out, such as the id of btnExportJson if that view alone
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
