/*
 * Binds the activity_pos_workflow layout, rooted at a ScrollView, to six typed child references:
 * four buttons, one LinearLayout and one TextView. Both inflate overloads end in bind, which finds
 * each child by id and calls the private constructor only when all six are present; otherwise it
 * throws with the name of the first missing id.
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

public final class ActivityPosWorkflowBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnConfirmPosFail;

  @NonNull
  public final Button btnConfirmPosPass;

  @NonNull
  public final Button btnResetWorkflow;

  @NonNull
  public final LinearLayout stepsContainer;

  @NonNull
  public final TextView tvAuditChecklist;

  /**
   * Private, so bind is the only route; the four Button parameters share a type, so their order
   * must match bind's call.
   */
  private ActivityPosWorkflowBinding(@NonNull ScrollView rootView, @NonNull Button btnBack,
      @NonNull Button btnConfirmPosFail, @NonNull Button btnConfirmPosPass,
      @NonNull Button btnResetWorkflow, @NonNull LinearLayout stepsContainer,
      @NonNull TextView tvAuditChecklist) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConfirmPosFail = btnConfirmPosFail;
    this.btnConfirmPosPass = btnConfirmPosPass;
    this.btnResetWorkflow = btnResetWorkflow;
    this.stepsContainer = stepsContainer;
    this.tvAuditChecklist = tvAuditChecklist;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPosWorkflowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPosWorkflowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds to parent separately, so bind receives the layout root;
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_pos_workflow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPosWorkflowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the fixed order below; the first null leaves the block with id naming that
    // view, so a missing stepsContainer stops after four successful lookups and tvAuditChecklist
    // is never searched.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnConfirmPosFail;
      Button btnConfirmPosFail = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPosFail == null) {
        break missingId;
      }

      id = R.id.btnConfirmPosPass;
      Button btnConfirmPosPass = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPosPass == null) {
        break missingId;
      }

      id = R.id.btnResetWorkflow;
      Button btnResetWorkflow = ViewBindings.findChildViewById(rootView, id);
      if (btnResetWorkflow == null) {
        break missingId;
      }

      id = R.id.stepsContainer;
      LinearLayout stepsContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepsContainer == null) {
        break missingId;
      }

      id = R.id.tvAuditChecklist;
      TextView tvAuditChecklist = ViewBindings.findChildViewById(rootView, id);
      if (tvAuditChecklist == null) {
        break missingId;
      }

      return new ActivityPosWorkflowBinding((ScrollView) rootView, btnBack, btnConfirmPosFail,
          btnConfirmPosPass, btnResetWorkflow, stepsContainer, tvAuditChecklist);
    }
    // Builds the message from the resource name of the failing id; a root that is not a ScrollView
    // instead fails at the cast above, after all lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
