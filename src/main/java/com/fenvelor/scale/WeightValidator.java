/*
 * Checks typed weight text and paces outgoing sends. validate() trims the text and rejects empty
 * input, more than one dot or too many decimals. It then parses the text and rejects NaN,
 * negatives when they are not allowed, and values outside the min and max, returning a
 * ValidationResult that holds either the parsed value or a message. checkSendDebounce() is a
 * separate gate that accepts at most one send per 300 ms window. The range, precision and sign
 * limits are plain fields changed through setters, and FenveLor keeps maxPrecision in step with
 * its own precision.
 */
package com.fenvelor.scale;

/**
 * Strict validator for scale data entry.
 * Guards against malformed input, out of bounds, high-precision exceeding,
 * negative numbers (optional), and high frequency emissions.
 */
public class WeightValidator {

    /**
     * Minimum gap between accepted sends, compared in checkSendDebounce.
     */
    private static final long DEBOUNCE_INTERVAL_MS = 300L; // 300ms debounce limit

    private double minWeight;
    private double maxWeight;
    private int maxPrecision;
    private boolean allowNegative;
    private long lastSendTimestamp;

    public WeightValidator() {
        this.minWeight = 0.0;
        this.maxWeight = 150.0;
        // Defaults allow a range of 0.0 to 150.0, up to three decimals, and no negatives.
        this.maxPrecision = 3;
        this.allowNegative = false;
        // Zero lets the first debounce check pass, since the current time is far past it.
        this.lastSendTimestamp = 0L;
    }

    public WeightValidator(double minWeight, double maxWeight, int maxPrecision, boolean allowNegative) {
        this.minWeight = minWeight;
        this.maxWeight = maxWeight;
        this.maxPrecision = maxPrecision;
        this.allowNegative = allowNegative;
        this.lastSendTimestamp = 0L;
    }

    public double getMinWeight() {
        return minWeight;
    }

    public void setMinWeight(double minWeight) {
        this.minWeight = minWeight;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public int getMaxPrecision() {
        return maxPrecision;
    }

    public void setMaxPrecision(int maxPrecision) {
        this.maxPrecision = maxPrecision;
    }

    public boolean isAllowNegative() {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative) {
        this.allowNegative = allowNegative;
    }

    /**
     * Checks if sending a frame right now is within debounce parameters.
     */
    public synchronized boolean checkSendDebounce() {
        long now = System.currentTimeMillis();
        // A call 120 ms after the last accepted send returns false and leaves the timestamp
        // unchanged, so the window runs from the last accepted send, not the last attempt.
        if (now - lastSendTimestamp < DEBOUNCE_INTERVAL_MS) {
            return false;
        }
        lastSendTimestamp = now;
        return true;
    }

    /**
     * Validates textual weight strings.
     * Returns a ValidationResult describing the error on failure.
     */
    public ValidationResult validate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return ValidationResult.failure("Weight cannot be empty.");
        }

        text = text.trim();

        // 1. Malformed string checks: count dots
        int dotIndex = text.indexOf('.');
        if (dotIndex != -1) {
            int secondDotIndex = text.indexOf('.', dotIndex + 1);
            if (secondDotIndex != -1) {
                return ValidationResult.failure("Malformed number: multiple decimal points found.");
            }
            // 2. Precision validation
            int decimalDigits = text.length() - dotIndex - 1;
            // Counts the characters after the dot, so with maxPrecision 3 "1.2345" has four and
            // fails while "1.234" passes; a trailing "5." counts zero.
            if (decimalDigits > maxPrecision) {
                return ValidationResult.failure(String.format(
                        "Precision exceeds maximum allowed %d decimal places.", maxPrecision));
            }
        }

        // 3. Parse double and check if well-formed
        double parsedWeight;
        try {
            parsedWeight = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            parsedWeight = Double.NaN;
        }
        // Text that does not parse fails here, and so does "NaN", which parses but which no
        // comparison below would refuse.
        if (Double.isNaN(parsedWeight)) {
            return ValidationResult.failure("Malformed number: '" + text + "' is not a valid number.");
        }

        // 4. Negative checks
        if (!allowNegative && parsedWeight < 0.0) {
            // This check comes before the range check, so a negative value gets this message even
            // when it is also below minWeight.
            return ValidationResult.failure("Negative weight is rejected. Enable negative mode in settings if required.");
        }

        // 5. Range bounds verification
        if (parsedWeight < minWeight) {
            // The message always shows three decimals through %.3f, whatever maxPrecision is.
            return ValidationResult.failure(String.format(
                    "Weight (%.3f) is below minimum allowed capacity (%.3f).", parsedWeight, minWeight));
        }

        if (parsedWeight > maxWeight) {
            return ValidationResult.failure(String.format(
                    "Weight (%.3f) exceeds maximum scale capacity (%.3f).", parsedWeight, maxWeight));
        }

        return ValidationResult.success(parsedWeight);
    }

    public static class ValidationResult {
        private final boolean valid;
        private final String errorMessage;
        private final double parsedWeight;

        private ValidationResult(boolean valid, String errorMessage, double parsedWeight) {
            this.valid = valid;
            this.errorMessage = errorMessage;
            this.parsedWeight = parsedWeight;
        }

        public static ValidationResult success(double weight) {
            return new ValidationResult(true, null, weight);
        }

        public static ValidationResult failure(String message) {
            // Failures carry 0.0 as their parsed weight, so callers must check isValid before
            // reading it.
            return new ValidationResult(false, message, 0.0);
        }

        public boolean isValid() {
            return valid;
        }

        public String getErrorMessage() {
            // A success result holds a null message, which is returned here as an empty string.
            return errorMessage != null ? errorMessage : "";
        }

        public double getParsedWeight() {
            return parsedWeight;
        }
    }
}
