/*
 * Keeps the gross reading, the tare reading and whether gross or net is the active view, with each
 * method synchronized on the instance. tare() copies the gross into the tare and switches to net;
 * clearTare() and zero() go back to gross, and zero() also clears the gross.
 */
package com.fenvelor.scale;

/**
 * Validated, concurrent-safe Tare manager.
 */
public class TareManager {
    private double grossWeight;
    private double tareWeight;
    private WeightState.Mode activeMode;

    public TareManager() {
        this.grossWeight = 0.0;
        this.tareWeight = 0.0;
        this.activeMode = WeightState.Mode.GROSS;
    }

    public synchronized void setGrossWeight(double weight) {
        // A negative reading is stored as 0.0, so -2.5 becomes 0.0.
        this.grossWeight = Math.max(0.0, weight);
    }

    public synchronized double getGrossWeight() {
        return grossWeight;
    }

    public synchronized double getTareWeight() {
        return tareWeight;
    }

    public synchronized double getNetWeight() {
        // Clamped at zero: gross 1.0 with tare 1.5 gives 0.0, not -0.5.
        return Math.max(0.0, grossWeight - tareWeight);
    }

    public synchronized void tare() {
        this.tareWeight = this.grossWeight;
        this.activeMode = WeightState.Mode.NET;
    }

    public synchronized void clearTare() {
        this.tareWeight = 0.0;
        this.activeMode = WeightState.Mode.GROSS;
    }

    public synchronized void zero() {
        this.grossWeight = 0.0;
        this.tareWeight = 0.0;
        this.activeMode = WeightState.Mode.GROSS;
    }

    public synchronized WeightState.Mode getActiveMode() {
        return activeMode;
    }

    public synchronized void setActiveMode(WeightState.Mode mode) {
        // A null mode is stored as GROSS.
        this.activeMode = mode != null ? mode : WeightState.Mode.GROSS;
    }

    public synchronized void toggleMode() {
        this.activeMode = (this.activeMode == WeightState.Mode.GROSS) 
                ? WeightState.Mode.NET 
                : WeightState.Mode.GROSS;
    }

    public synchronized double getTransmittableWeight(boolean sendNet) {
        // True returns the clamped net; false returns the raw gross and ignores the tare.
        return sendNet ? getNetWeight() : grossWeight;
    }
}
