package com.fenvelor.scale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * High-fidelity physical scale model.
 * Manages weight states, tare operations, digital scale formatting,
 * and provides multi-listener broadcast support.
 */
public class FenveLor {

    private final TareManager tareManager;
    private final WeightValidator validator;
    private final List<ScaleStateListener> listeners = new ArrayList<>();

    // Scale state
    private final StringBuilder keypadBuffer = new StringBuilder();
    private boolean isStable = true;
    private String unit = "kg";
    private int precision = 3;

    public interface ScaleStateListener {
        void onScaleStateChanged(WeightState state, String keypadBuffer);
    }

    public FenveLor() {
        this.tareManager = new TareManager();
        this.validator = new WeightValidator();
        // Starts with the formatted zero, such as "0.000" at precision 3, and gross 0.0.
        syncBufferFromGross(0.0);
    }

    public FenveLor(WeightValidator validator, String unit, int precision) {
        this.tareManager = new TareManager();
        this.validator = validator != null ? validator : new WeightValidator();
        this.unit = unit != null ? unit : "kg";
        // Precision is clamped to 0..6, so 9 becomes 6 and -1 becomes 0.
        this.precision = Math.max(0, Math.min(6, precision));
        // The validator's decimal limit follows the precision, as in setPrecision.
        this.validator.setMaxPrecision(this.precision);
        syncBufferFromGross(0.0);
    }

    public synchronized void addListener(ScaleStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // A new listener is sent the current state at once.
            notifyStateChanged();
        }
    }

    public synchronized void removeListener(ScaleStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized TareManager getTareManager() {
        return tareManager;
    }

    public synchronized WeightValidator getValidator() {
        return validator;
    }

    public synchronized String getUnit() {
        return unit;
    }

    public synchronized void setUnit(String unit) {
        this.unit = unit != null ? unit : "kg";
        notifyStateChanged();
    }

    public synchronized int getPrecision() {
        return precision;
    }

    public synchronized void setPrecision(int precision) {
        // A buffer still showing the formatted zero is redrawn at the new precision, so the next
        // digit replaces it.
        boolean showsZero = keypadBuffer.toString().equals(getFormattedZero());
        this.precision = Math.max(0, Math.min(6, precision));
        // Keeps the validator's decimal limit in step with the display precision.
        this.validator.setMaxPrecision(this.precision);
        if (showsZero) {
            keypadBuffer.setLength(0);
            keypadBuffer.append(getFormattedZero());
        }
        notifyStateChanged();
    }

    public synchronized boolean isStable() {
        return isStable;
    }

    public synchronized void setStable(boolean stable) {
        this.isStable = stable;
        notifyStateChanged();
    }

    public synchronized void toggleStability() {
        this.isStable = !this.isStable;
        notifyStateChanged();
    }

    public synchronized void toggleMode() {
        tareManager.toggleMode();
        notifyStateChanged();
    }

    /**
     * Digit entry emulation keypad commands.
     */
    public synchronized void appendDigit(char digit) {
        if (digit < '0' || digit > '9') return;

        // If buffer shows the formatted zero, reset it to let fresh digits take over
        if (keypadBuffer.toString().equals(getFormattedZero())) {
            keypadBuffer.setLength(0);
        }

        // Overtake logic: if buffer is just "0", replace it instead of making "01"
        if (keypadBuffer.length() == 1 && keypadBuffer.charAt(0) == '0') {
            // A lone "0" is replaced, so typing 0 then 7 gives "7", not "07".
            keypadBuffer.setLength(0);
        }

        int dotIndex = keypadBuffer.indexOf(".");
        if (dotIndex != -1) {
            // Already has decimal point. Check if we exceed precision limits.
            int decimalDigits = keypadBuffer.length() - dotIndex - 1;
            // At precision 2, "1.25" accepts no more digits. Digits before the dot are still
            // limited by the length cap.
            if (decimalDigits >= precision) {
                return; // Block additional decimal digits
            }
        }

        // Cap buffer length at 9 characters
        if (keypadBuffer.length() < 9) {
            keypadBuffer.append(digit);
            updateGrossFromBuffer();
        }
    }

    public synchronized void appendDot() {
        // At precision 0 no dot can be entered.
        if (precision <= 0) return; // Decimals disabled

        // An empty or formatted-zero buffer becomes "0.", which still parses to 0.0. The formatted
        // zero holds a dot itself, so it is checked before the dot test.
        if (keypadBuffer.length() == 0 || keypadBuffer.toString().equals(getFormattedZero())) {
            keypadBuffer.setLength(0);
            keypadBuffer.append("0.");
        } else if (keypadBuffer.indexOf(".") != -1) {
            return; // Dot already exists
        } else {
            keypadBuffer.append(".");
        }
        updateGrossFromBuffer();
    }

    public synchronized void backspace() {
        if (keypadBuffer.length() > 0) {
            keypadBuffer.deleteCharAt(keypadBuffer.length() - 1);
            if (keypadBuffer.length() == 0) {
                // Deleting the last character shows the formatted zero again and resets gross to
                // 0.0.
                syncBufferFromGross(0.0);
            } else {
                updateGrossFromBuffer();
            }
        } else {
            syncBufferFromGross(0.0);
        }
    }

    public synchronized void clearKeypad() {
        syncBufferFromGross(0.0);
    }

    public synchronized void setDirectWeight(double weight) {
        tareManager.setGrossWeight(weight);
        // The buffer shows the gross as stored, so a negative reading shows the 0.0 it became.
        syncBufferFromGross(tareManager.getGrossWeight());
    }

    public synchronized void zero() {
        tareManager.zero();
        syncBufferFromGross(0.0);
    }

    public synchronized void tare() {
        // The keypad buffer keeps showing the gross entry; only the tare and mode change.
        tareManager.tare();
        notifyStateChanged();
    }

    public synchronized void clearTare() {
        tareManager.clearTare();
        notifyStateChanged();
    }

    public synchronized WeightState getCurrentState() {
        return new WeightState(
                tareManager.getGrossWeight(),
                tareManager.getTareWeight(),
                isStable,
                tareManager.getActiveMode(),
                unit,
                precision
        );
    }

    public synchronized String getKeypadBuffer() {
        return keypadBuffer.toString();
    }

    private void updateGrossFromBuffer() {
        String text = keypadBuffer.toString();
        if (text.isEmpty() || text.equals(".")) {
            tareManager.setGrossWeight(0.0);
        } else {
            try {
                double parsed = Double.parseDouble(text);
                tareManager.setGrossWeight(parsed);
            } catch (NumberFormatException e) {
                // Malformed text, ignore update
            }
        }
        notifyStateChanged();
    }

    private void syncBufferFromGross(double weight) {
        keypadBuffer.setLength(0);
        // Locale.US keeps "." as the separator, which the dot checks and parseDouble rely on. For
        // example, 1.5 at precision 3 becomes "1.500".
        String format = "%." + precision + "f";
        keypadBuffer.append(String.format(Locale.US, format, weight));
        tareManager.setGrossWeight(weight);
        notifyStateChanged();
    }

    private String getFormattedZero() {
        return String.format(Locale.US, "%." + precision + "f", 0.0);
    }

    private void notifyStateChanged() {
        WeightState state = getCurrentState();
        String buf = keypadBuffer.toString();
        // Listeners run on the calling thread while this object's lock is held. Iterating a copy
        // lets a callback add or remove listeners without a ConcurrentModificationException.
        List<ScaleStateListener> currentListeners = new ArrayList<>(listeners);
        for (ScaleStateListener listener : currentListeners) {
            listener.onScaleStateChanged(state, buf);
        }
    }
}
