package com.fenvelor.protocol;

import com.fenvelor.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser that accepts incoming raw bytes/strings and extracts scale values.
 */
public class PacketParser {

    // Pattern for status/mode ASCII frames: ST,GS,    1.500 kg
    private static final Pattern ASCII_PATTERN = Pattern.compile(
            ".*?(ST|US)[,\\s]+(GS|NT)[,\\s]*([+-]?[0-9]+\\.?[0-9]*)\\s*([a-zA-Z]+)?.*",
            Pattern.CASE_INSENSITIVE
    );

    // Fallback pattern for generic weight value prefix / key-value styles:
    // e.g. WEIGHT=15.00 or WT:15.00 or just 15.00
    private static final Pattern FALLBACK_PATTERN = Pattern.compile(
            "^(?:(?:WT|W|WEIGHT)\\s*[=:,]\\s*)?([+-]?[0-9]+(?:\\.[0-9]+)?)\\s*(kg|g|lb)?$",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Contains extracted representation of a received packet.
     */
    public static class ParsedScalePacket {
        private final boolean valid;
        private final double weight;
        private final boolean stable;
        private final boolean gross;
        private final String unit;
        private final String rawAscii;
        private final String error;

        /**
         * Instances come only from success and failure; a null unit becomes "kg".
         */
        private ParsedScalePacket(boolean valid, double weight, boolean stable, boolean gross, String unit, String rawAscii, String error) {
            this.valid = valid;
            this.weight = weight;
            this.stable = stable;
            this.gross = gross;
            this.unit = unit != null ? unit : "kg";
            this.rawAscii = rawAscii;
            this.error = error;
        }

        public static ParsedScalePacket success(double weight, boolean stable, boolean gross, String unit, String rawAscii) {
            return new ParsedScalePacket(true, weight, stable, gross, unit, rawAscii, null);
        }

        public static ParsedScalePacket failure(String error, String rawAscii) {
            // A failure reads as weight 0, unstable, gross, in kg.
            return new ParsedScalePacket(false, 0.0, false, true, "kg", rawAscii, error);
        }

        public boolean isValid() { return valid; }
        public double getWeight() { return weight; }
        public boolean isStable() { return stable; }
        public boolean isGross() { return gross; }
        public String getUnit() { return unit; }
        public String getRawAscii() { return rawAscii; }
        public String getError() { return error; }
    }

    /**
     * Parses given bytes into a structured Weight representation.
     */
    public static ParsedScalePacket parse(byte[] data) {
        if (data == null || data.length == 0) {
            return ParsedScalePacket.failure("Empty packet received", "");
        }

        // Check if binary (starts with STX 0x02 and ends with ETX 0x03)
        if (data.length >= 8 && data[0] == 0x02 && data[data.length - 1] == 0x03) {
            // A binary frame is taken to be at least 8 bytes with 0x02 first and 0x03 last.
            // parseBinary reads only indexes 1 to 6, so neither the checksum nor the footer
            // position is checked.
            return parseBinary(data);
        }

        // Fallback to ASCII interpretation
        String ascii = new String(data, StandardCharsets.US_ASCII);
        // Everything else, including binary frames with other framing bytes, is decoded as
        // US-ASCII text; non-ASCII bytes become replacement characters.
        return parse(ascii);
    }

    /**
     * Parses given ASCII string representation into structured weight.
     */
    public static ParsedScalePacket parse(String ascii) {
        if (ascii == null || ascii.trim().isEmpty()) {
            return ParsedScalePacket.failure("Empty ASCII data", "");
        }

        String clean = ascii.trim();

        // 1. Try status/mode pattern matching
        Matcher m1 = ASCII_PATTERN.matcher(clean);
        // The leading and trailing wildcards let the tokens sit anywhere in the line, but status
        // has to come before mode. Only the fixed ST/US/GS/NT tokens are recognised, whatever a
        // profile emits. Example: "ST,GS,+1.500kg" gives 1.5, stable, gross, kg.
        if (m1.find()) {
            String statusToken = m1.group(1);
            String modeToken = m1.group(2);
            String weightStr = m1.group(3);
            String unitStr = m1.group(4);

            try {
                double weight = Double.parseDouble(weightStr);
                boolean stable = "ST".equalsIgnoreCase(statusToken);
                boolean gross = "GS".equalsIgnoreCase(modeToken);
                String finalUnit = (unitStr != null && !unitStr.isEmpty()) ? unitStr : "kg";
                // rawAscii keeps the untrimmed input.
                return ParsedScalePacket.success(weight, stable, gross, finalUnit, ascii);
            } catch (NumberFormatException e) {
                return ParsedScalePacket.failure("Failed to parse number: " + weightStr, ascii);
            }
        }

        // 2. Try fallback numeric-only matching
        Matcher m2 = FALLBACK_PATTERN.matcher(clean);
        // FALLBACK_PATTERN is anchored at both ends, so the whole trimmed string has to match.
        if (m2.find()) {
            String weightStr = m2.group(1);
            String unitStr = m2.group(2);

            try {
                double weight = Double.parseDouble(weightStr);
                // None of the strings FALLBACK_PATTERN accepts contain "US" or "NT", so results
                // from this branch come out stable and gross.
                boolean isStable = clean.toUpperCase().contains("ST") || !clean.toUpperCase().contains("US");
                boolean isGross = !clean.toUpperCase().contains("NT");
                String finalUnit = (unitStr != null && !unitStr.isEmpty()) ? unitStr : "kg";
                return ParsedScalePacket.success(weight, isStable, isGross, finalUnit, ascii);
            } catch (NumberFormatException e) {
                return ParsedScalePacket.failure("Malformed weight in fallback: " + weightStr, ascii);
            }
        }

        // Only the error text is escaped; rawAscii keeps the input as received.
        return ParsedScalePacket.failure("Unrecognized packet format: " + HexUtils.escapeNonPrintable(ascii), ascii);
    }

    /**
     * Internal helper to parse binary frames.
     */
    private static ParsedScalePacket parseBinary(byte[] data) {
        try {
            // STX (0x02) at index 0
            // Stable byte at 1 (0x01 = stable, 0x00 = unstable)
            // Mode byte at 2 (0x00 = gross, 0x01 = net)
            // Weight scaled [4 bytes] at 3..6 (32-bit big-endian)
            // Checksum [1 byte] at 7 (XOR of bytes 0 to 6)
            // ETX (0x03) at 8

            boolean stable = (data[1] == 0x01);
            // Stable needs exactly 0x01, while any mode byte other than 0x00 reads as net.
            boolean gross = (data[2] == 0x00);

            // Pull 32-bit signed weight (big endian). 
            // Expected precision is 3 (e.g., 15000 => 15.000 kg)
            int rawWeight = ((data[3] & 0xFF) << 24) |
                            ((data[4] & 0xFF) << 16) |
                            ((data[5] & 0xFF) << 8) |
                            (data[6] & 0xFF);
            
            // The divisor is fixed at 1000 whatever the sender's precision. A frame built at
            // precision 2 for 15.00 carries 1500 and decodes here as 1.5.
            double weight = rawWeight / 1000.0;
            // The unit is always "kg", and rawAscii holds a hex dump of the frame.
            return ParsedScalePacket.success(weight, stable, gross, "kg", HexUtils.bytesToHex(data));
        } catch (Exception e) {
            return ParsedScalePacket.failure("Error decoding binary frame: " + e.getMessage(), HexUtils.bytesToHex(data));
        }
    }
}
