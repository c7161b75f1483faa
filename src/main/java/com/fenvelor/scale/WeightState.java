/*
 * Captures one snapshot of a scale reading: gross, tare, a net derived from them, stability, mode,
 * unit and a clamped decimal precision, stamped with its creation time. All fields are final and
 * set once in the constructor. The getters and formatting methods only read them, with the display
 * weight chosen by mode and every formatted value using the same precision.
 */
package com.fenvelor.scale;

import java.util.Locale;

/**
 * Immutable weight representation with high-precision support.
 * Encapsulates gross, tare, net weights and formatting details.
 */
public class WeightState {

    public enum Mode {
        GROSS,
        NET
    }

    private final double grossWeight;
    private final double tareWeight;
    private final double netWeight;
    private final boolean isStable;
    private final Mode mode;
    private final String unit;
    private final int decimalPrecision;
    private final long timestamp;

    public WeightState(double grossWeight, double tareWeight, boolean isStable,
                       Mode mode, String unit, int decimalPrecision) {
        this.grossWeight = grossWeight;
        this.tareWeight = tareWeight;
        // Net is computed here, not passed in, and never drops below 0.0: gross 2.0 with tare 3.0
        // gives 0.0.
        this.netWeight = Math.max(0.0, grossWeight - tareWeight);
        this.isStable = isStable;
        this.mode = mode;
        this.unit = unit != null ? unit : "kg";
        // Precision is held to 0 through 6, so 9 becomes 6 and -1 becomes 0.
        this.decimalPrecision = Math.max(0, Math.min(6, decimalPrecision));
        this.timestamp = System.currentTimeMillis();
    }

    public double getGrossWeight() {
        return grossWeight;
    }

    public double getTareWeight() {
        return tareWeight;
    }

    public double getNetWeight() {
        return netWeight;
    }

    public double getActiveDisplayWeight() {
        // Any mode other than NET, including null, shows the gross.
        return (mode == Mode.NET) ? netWeight : grossWeight;
    }

    public boolean isStable() {
        return isStable;
    }

    public Mode getMode() {
        return mode;
    }

    public String getUnit() {
        return unit;
    }

    public int getDecimalPrecision() {
        return decimalPrecision;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isZero() {
        // Values within one millionth of zero count as zero, so 0.0000005 is zero.
        return Math.abs(getActiveDisplayWeight()) < 0.000001;
    }

    /**
     * Returns weight formatted with current decimal precision.
     */
    public String getFormattedWeight(double weight) {
        // Builds a pattern such as %.3f for precision 3, so 1.5 renders as 1.500; Locale.US keeps
        // the dot as the decimal separator.
        String format = "%." + decimalPrecision + "f";
        return String.format(Locale.US, format, weight);
    }

    public String getFormattedDisplayWeight() {
        return getFormattedWeight(getActiveDisplayWeight());
    }

    public String getFormattedGross() {
        return getFormattedWeight(grossWeight);
    }

    public String getFormattedTare() {
        return getFormattedWeight(tareWeight);
    }

    public String getFormattedNet() {
        return getFormattedWeight(netWeight);
    }
}
