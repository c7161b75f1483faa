/*
 * Drives a step-by-step POS verification run through a PosWorkflowManager and renders the
 * manager's step list and audit checklist. The manager wraps the shared device manager and reports
 * back through onWorkflowUpdated and onChecklistResult. The listener is registered before the
 * first step is triggered and removed only in onDestroy. Pass and fail buttons feed the operator's
 * manual confirmation into the manager; reset clears the run and starts again from step 1.
 */
package com.fenvelor.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvelor.R;
import com.fenvelor.bluetooth.BluetoothDeviceManager;
import com.fenvelor.diagnostics.PosWorkflowManager;

import java.util.List;

public class PosWorkflowActivity extends AppCompatActivity implements PosWorkflowManager.WorkflowListener {

    private BluetoothDeviceManager deviceManager;
    private PosWorkflowManager workflowManager;

    private TextView tvAuditChecklist;
    private LinearLayout stepsContainer;
    private Button btnConfirmPosPass;
    private Button btnConfirmPosFail;
    private Button btnResetWorkflow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_workflow);

        deviceManager = BluetoothDeviceManager.getInstance(this);
        // A fresh workflow manager is built for each activity instance, around the shared device
        // manager.
        workflowManager = new PosWorkflowManager(deviceManager);

        initViews();

        // Registration must precede verifyStep1BluetoothOn, so any update emitted while step 1
        // runs reaches this screen.
        workflowManager.addListener(this);

        // Start Verification pipeline
        workflowManager.verifyStep1BluetoothOn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener stays registered through pause and stop, so updates keep rebuilding the
        // views while the screen is in the background.
        workflowManager.removeListener(this);
    }

    private void initViews() {
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        tvAuditChecklist = findViewById(R.id.tvAuditChecklist);
        stepsContainer = findViewById(R.id.stepsContainer);
        
        btnConfirmPosPass = findViewById(R.id.btnConfirmPosPass);
        btnConfirmPosFail = findViewById(R.id.btnConfirmPosFail);
        btnResetWorkflow = findViewById(R.id.btnResetWorkflow);

        btnConfirmPosPass.setOnClickListener(v -> {
            // Records the operator's judgement that the POS showed the weight; the toast text is
            // fixed and does not reflect the actual value sent.
            workflowManager.setUserConfirmedPosWeight(true);
            Toast.makeText(this, "Step 13 Confirmed: POS received and displayed 26.000 kg", Toast.LENGTH_SHORT).show();
        });

        btnConfirmPosFail.setOnClickListener(v -> {
            workflowManager.setUserConfirmedPosWeight(false);
            Toast.makeText(this, "Step 13 Marked FAIL: POS did not display weight", Toast.LENGTH_SHORT).show();
        });

        btnResetWorkflow.setOnClickListener(v -> {
            // reset alone does not rerun anything; step 1 has to be triggered again explicitly to
            // restart the pipeline.
            workflowManager.reset();
            workflowManager.verifyStep1BluetoothOn();
            Toast.makeText(this, "Workflow reset to Step 1", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onWorkflowUpdated(List<PosWorkflowManager.WorkflowStep> steps, int currentStepIndex) {
        // Every update rebuilds the whole list from scratch, so no view state carries over between
        // updates.
        stepsContainer.removeAllViews();
        
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < steps.size(); i++) {
            PosWorkflowManager.WorkflowStep step = steps.get(i);
            // Inflating with the container as parent but without attaching applies its layout
            // params; the view is added explicitly after it is filled in.
            View stepView = inflater.inflate(R.layout.item_workflow_step, stepsContainer, false);

            TextView tvNumber = stepView.findViewById(R.id.tvStepNumber);
            TextView tvTitle = stepView.findViewById(R.id.tvStepTitle);
            TextView tvBadge = stepView.findViewById(R.id.tvStepBadge);
            TextView tvInstruction = stepView.findViewById(R.id.tvStepInstruction);
            TextView tvDetail = stepView.findViewById(R.id.tvStepDetail);

            // The shown number comes from the step itself, not from its position i in the list.
            tvNumber.setText(String.valueOf(step.stepNumber));
            tvTitle.setText(step.title);
            tvInstruction.setText(step.instruction);
            tvDetail.setText(step.statusDetail);

            // Configure status badge styling
            switch (step.status) {
                case PASS:
                    tvBadge.setText("PASS");
                    tvBadge.setTextColor(Color.parseColor("#00E676"));
                    tvBadge.setBackgroundResource(R.drawable.bg_badge_stable);
                    break;
                case FAIL:
                    tvBadge.setText("FAIL");
                    tvBadge.setTextColor(Color.parseColor("#FF1744"));
                    tvBadge.setBackgroundResource(R.drawable.bg_badge_unstable);
                    break;
                case IN_PROGRESS:
                    tvBadge.setText("IN PROGRESS");
                    tvBadge.setTextColor(Color.parseColor("#00E5FF"));
                    tvBadge.setBackgroundResource(R.drawable.bg_badge_neutral);
                    break;
                // Covers PENDING and any status without its own case.
                default:
                    tvBadge.setText("PENDING");
                    tvBadge.setTextColor(Color.parseColor("#64748B"));
                    tvBadge.setBackgroundResource(R.drawable.bg_badge_neutral);
                    break;
            }

            stepsContainer.addView(stepView);
        }
    }

    @Override
    public void onChecklistResult(String checklist) {
        // Each checklist result replaces the previous text rather than appending to it.
        tvAuditChecklist.setText(checklist);
    }
}
