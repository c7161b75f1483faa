/*
 * Takes a raw byte payload of unknown format and fills an AnalysisResult with guesses from
 * independent checks: an exact poll command, a line terminator or STX/ETX framing, ST/US status
 * and GS/NT mode tokens, a unit marker, and the first number as a weight. Each check searches the
 * same ISO-8859-1 text of the bytes. A check overwrites only its own field, and only when it
 * matches, adding one note per match, so unmatched fields keep their placeholder text.
 * getFormattedSummary then renders the filled result as a text report.
 */
package com.fenvelor.diagnostics;

import com.fenvelor.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Heuristic analysis of unknown scale payloads.
 * Extracts structural hints such as commands, terminators, status/mode tokens,
 * units and a numeric weight candidate.
 */
public class ProtocolPatternAnalyzer {

    /**
     * Captures the first run of digits with an optional sign and an optional fraction; for
     * "ST,GS,+26.000kg\r\n" analyze picks "+26.000".
     */
    private static final Pattern WEIGHT_NUMERIC_PATTERN = Pattern.compile("([+-]?[0-9]+(?:\\.[0-9]+)?)");
    /** A g or G directly after a digit, spaces allowed: "12.5g" and "12.5 G", but not the G of GS or GET. */
    private static final Pattern GRAM_UNIT_PATTERN = Pattern.compile("[0-9]\\s*[gG]");
    private static final Pattern SCALE_TOKEN_PATTERN = Pattern.compile(
            ".*?(ST|US)[,\\s]+(GS|NT)[,\\s]*([+-]?[0-9]+\\.?[0-9]*)\\s*([a-zA-Z]+)?.*",
            Pattern.CASE_INSENSITIVE);

    /**
     * Mutable holder with public fields, each starting as a placeholder that analyze replaces only
     * when its heuristic matches, so an empty payload yields all defaults with length 0.
     */
    public static class AnalysisResult {
        public String rawAscii = "";
        public String hexDump = "";
        public int length = 0;
        public String possibleStatus = "Unknown / Not detected";
        public String possibleMode = "Unknown / Not detected";
        public String possibleWeight = "Unknown / Not detected";
        public String possibleUnit = "Unknown / Not detected";
        public String possibleTerminator = "None detected";
        public String detectedCommand = "None";
        public List<String> observationNotes = new ArrayList<>();
        public String confidence = "Pattern match only";
        public String disclaimer = "Protocol is NOT confirmed until validated against target hardware.";

        /**
         * Builds a fixed-order text report; the command line is printed only when a command was
         * detected, the observation block only when notes exist, and the disclaimer always comes
         * last.
         */
        public String getFormattedSummary() {
            StringBuilder sb = new StringBuilder();
            sb.append("=== PROTOCOL PATTERN ANALYSIS ===\n");
            sb.append("Raw ASCII: ").append(HexUtils.escapeNonPrintable(rawAscii)).append("\n");
            sb.append("HEX Dump:  ").append(hexDump).append("\n");
            sb.append("Length:    ").append(length).append(" bytes\n\n");
            
            if (!"None".equals(detectedCommand)) {
                sb.append("Detected Poll/Request Command: ").append(detectedCommand).append("\n");
            }
            
            sb.append("Possible Status:     ").append(possibleStatus).append("\n");
            sb.append("Possible Mode:       ").append(possibleMode).append("\n");
            sb.append("Possible Weight:     ").append(possibleWeight).append("\n");
            sb.append("Possible Unit:       ").append(possibleUnit).append("\n");
            sb.append("Possible Terminator: ").append(possibleTerminator).append("\n");
            sb.append("Confidence:          ").append(confidence).append("\n\n");
            
            if (!observationNotes.isEmpty()) {
                sb.append("Detailed Observations:\n");
                for (String note : observationNotes) {
                    sb.append("  • ").append(note).append("\n");
                }
                sb.append("\n");
            }
            sb.append("NOTE: ").append(disclaimer).append("\n");
            return sb.toString();
        }
    }

    public static AnalysisResult analyze(byte[] data) {
        AnalysisResult result = new AnalysisResult();
        // Null and empty input take the same path: one note and otherwise default fields.
        if (data == null || data.length == 0) {
            result.observationNotes.add("Empty payload received.");
            return result;
        }

        result.length = data.length;
        result.hexDump = HexUtils.bytesToHex(data);
        result.rawAscii = new String(data, StandardCharsets.ISO_8859_1); // Keeps all bytes 1:1 without decoding errors

        // Every check below searches this one string; trimming strips spaces and control
        // characters at both ends, so "get\r\n" still matches the GET command.
        String ascii = result.rawAscii;
        String trimmedAscii = ascii.trim();
        
        // 1. Command Recognition
        if ("GET".equalsIgnoreCase(trimmedAscii)) {
            result.detectedCommand = "GET (ASCII Poll)";
            result.observationNotes.add("Exact ASCII match for 'GET' command");
        } else if ("W".equalsIgnoreCase(trimmedAscii)) {
            result.detectedCommand = "W (Weight query command)";
            result.observationNotes.add("Exact ASCII match for 'W' command");
        } else if ("READ".equalsIgnoreCase(trimmedAscii)) {
            result.detectedCommand = "READ (ASCII Read command)";
            result.observationNotes.add("Exact ASCII match for 'READ'");
        } else if (data.length == 1 && data[0] == 0x02) {
            result.detectedCommand = "STX (0x02) Poll Trigger";
            result.observationNotes.add("Single control byte 0x02 (STX) detected");
        } else if (data.length == 1 && data[0] == 0x05) {
            result.detectedCommand = "ENQ (0x05) Enquiry Poll";
            result.observationNotes.add("Single control byte 0x05 (ENQ) detected");
        }

        // 2. Possible Line Terminators
        boolean hasCR = ascii.contains("\r");
        boolean hasLF = ascii.contains("\n");
        // CR and LF are searched anywhere in the payload, not only at its end; STX/ETX framing is
        // tried only when neither is present, and it needs at least three bytes with 0x02 first
        // and 0x03 last.
        if (hasCR && hasLF) {
            result.possibleTerminator = "CR LF (\\r\\n [0x0D 0x0A])";
            result.observationNotes.add("Ends with standard carriage return and line feed (CRLF)");
        } else if (hasCR) {
            result.possibleTerminator = "CR (\\r [0x0D])";
            result.observationNotes.add("Ends with carriage return (CR)");
        } else if (hasLF) {
            result.possibleTerminator = "LF (\\n [0x0A])";
            result.observationNotes.add("Ends with line feed (LF)");
        } else if (data.length > 2 && data[0] == 0x02 && data[data.length - 1] == 0x03) {
            result.possibleTerminator = "STX / ETX framing ([0x02] ... [0x03])";
            result.observationNotes.add("Enclosed by STX (0x02) header and ETX (0x03) footer");
        }

        // 3. Possible Status (ST / US)
        if (ascii.contains("ST") || ascii.contains("st")) {
            // ST is checked before US, so a payload holding both reports Stable; only all-upper or
            // all-lower pairs match, so "St" is not seen.
            result.possibleStatus = "ST = Stable";
            result.observationNotes.add("Found 'ST' token indicating stable weighment condition");
        } else if (ascii.contains("US") || ascii.contains("us")) {
            result.possibleStatus = "US = Unstable / Dynamic motion";
            result.observationNotes.add("Found 'US' token indicating unstable/motion condition");
        }

        // 4. Possible Mode (GS / NT)
        if (ascii.contains("GS") || ascii.contains("gs")) {
            // GS wins over NT when both appear, following the same ordering as the status check.
            result.possibleMode = "GS = Gross weight";
            result.observationNotes.add("Found 'GS' token indicating Gross weight mode");
        } else if (ascii.contains("NT") || ascii.contains("nt")) {
            result.possibleMode = "NT = Net weight (Tare applied)";
            result.observationNotes.add("Found 'NT' token indicating Net weight mode");
        }

        // 5. Possible Units
        if (ascii.contains("kg") || ascii.contains("KG")) {
            // Units are tried in the order kg, g, lb and only the first hit is kept; the gram
            // pattern needs a digit before the g, so it finds "5 G" in "12.5 G" but ignores the G
            // of "GS".
            result.possibleUnit = "kg (Kilograms)";
            result.observationNotes.add("Explicit 'kg' unit marker detected in ASCII text");
        } else if (GRAM_UNIT_PATTERN.matcher(ascii).find()) {
            result.possibleUnit = "g (Grams)";
            result.observationNotes.add("Explicit 'g' unit marker detected");
        } else if (ascii.contains("lb") || ascii.contains("LB")) {
            result.possibleUnit = "lb (Pounds)";
            result.observationNotes.add("Explicit 'lb' unit marker detected");
        }

        // 6. Possible Weight values
        Matcher numericWeightMatcher = WEIGHT_NUMERIC_PATTERN.matcher(ascii);
        // Only the first numeric match is used; for "ST,NT,-1.25 g" that is "-1.25".
        if (numericWeightMatcher.find()) {
            result.possibleWeight = numericWeightMatcher.group(1);
            result.observationNotes.add("Extracted numeric weight candidate: " + result.possibleWeight);
        }

        return result;
    }
}
