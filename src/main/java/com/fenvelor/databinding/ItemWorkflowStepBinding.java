/*
 * Holds typed references to the five TextViews of the workflow step item layout, whose root is a
 * LinearLayout. The inflate overloads inflate that layout without attaching it, optionally add it
 * to the given parent, and then hand the root to bind. bind looks up each required child by id and
 * either builds the binding or throws, naming the first id it could not find.
 */
package com.fenvelor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvelor.R;

/** Binding para el item de paso de trabajo (workflow). */
public final class ItemWorkflowStepBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView tvStepBadge;
    @NonNull public final TextView tvStepDetail;
    @NonNull public final TextView tvStepInstruction;
    @NonNull public final TextView tvStepNumber;
    @NonNull public final TextView tvStepTitle;

    private ItemWorkflowStepBinding(@NonNull LinearLayout rootView, @NonNull TextView tvStepBadge,
                                    @NonNull TextView tvStepDetail, @NonNull TextView tvStepInstruction,
                                    @NonNull TextView tvStepNumber, @NonNull TextView tvStepTitle) {
        this.rootView = rootView;
        this.tvStepBadge = tvStepBadge;
        this.tvStepDetail = tvStepDetail;
        this.tvStepInstruction = tvStepInstruction;
        this.tvStepNumber = tvStepNumber;
        this.tvStepTitle = tvStepTitle;
    }

    @Override @NonNull public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the parent's layout params are not applied and the view is
     * returned detached.
     */
    @NonNull public static ItemWorkflowStepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull public static ItemWorkflowStepBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation always passes false for attaching, and addView below does the attaching
        // instead. This way the returned root is the item's own LinearLayout rather than the
        // parent.
        View root = inflater.inflate(R.layout.item_workflow_step, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull public static ItemWorkflowStepBinding bind(@NonNull View rootView) {
        // The id is set before each lookup, so when a lookup fails it still holds the missing
        // view's id. Lookups run in a fixed order and stop at the first miss. For example, if
        // tvStepBadge is found but tvStepDetail is not, id holds R.id.tvStepDetail.
        int id = R.id.tvStepBadge;
        TextView tvStepBadge = ViewBindings.findChildViewById(rootView, id);
        if (tvStepBadge != null) {
            id = R.id.tvStepDetail;
            TextView tvStepDetail = ViewBindings.findChildViewById(rootView, id);
            if (tvStepDetail != null) {
                id = R.id.tvStepInstruction;
                TextView tvStepInstruction = ViewBindings.findChildViewById(rootView, id);
                if (tvStepInstruction != null) {
                    id = R.id.tvStepNumber;
                    TextView tvStepNumber = ViewBindings.findChildViewById(rootView, id);
                    if (tvStepNumber != null) {
                        id = R.id.tvStepTitle;
                        TextView tvStepTitle = ViewBindings.findChildViewById(rootView, id);
                        if (tvStepTitle != null) {
                            // The cast assumes the layout's root is a LinearLayout; any other root
                            // type fails here with a ClassCastException.
                            return new ItemWorkflowStepBinding((LinearLayout) rootView, tvStepBadge, tvStepDetail,
                                    tvStepInstruction, tvStepNumber, tvStepTitle);
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its readable resource name, so the exception
        // message names the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
