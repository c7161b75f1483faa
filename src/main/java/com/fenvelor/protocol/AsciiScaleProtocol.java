/*
 * Turns a WeightState into a single text line for a scale client, and decides whether an incoming
 * request should trigger one. buildPacket reads every formatting choice from the shared
 * ProtocolConfig in this order: prefix, then status and mode tokens each followed by the
 * delimiter, then the signed weight, unit and suffix, then optional CR and LF, all encoded as
 * US-ASCII. isRequestMatch splits the configured trigger list and accepts a request if any hex or
 * text trigger occurs in it. The config is held by reference, so changes made later through its
 * setters show up in later calls.
 */
package com.fenvelor.protocol;

import com.fenvelor.scale.WeightState;
import com.fenvelor.utils.HexUtils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Implementation of a text-based ASCII scale protocol.
 * Formats data according to configured ASCII strings and matches incoming requests.
 */
public class AsciiScaleProtocol implements ScaleProtocol {

    private final ProtocolConfig config;

    public AsciiScaleProtocol(ProtocolConfig config) {
        // A null config falls back to a fresh default profile, so later methods never need to
        // check it for null.
        this.config = config != null ? config : ProtocolConfig.createDefault();
    }

    /**
     * With the default config, a stable gross 1.5 kg state gives "ST,GS,+1.500kg" plus CR LF.
     * includeNet only picks the net weight instead of the displayed weight; the mode token still
     * follows the state's mode.
     */
    @Override
    public WeightPacket buildPacket(WeightState state, boolean includeNet) {
        // A null state becomes a stable, gross zero reading, so even this packet has the full
        // layout.
        if (state == null) {
            state = new WeightState(0.0, 0.0, true, WeightState.Mode.GROSS, "kg", 3);
        }

        double valueToFormat = includeNet ? state.getNetWeight() : state.getActiveDisplayWeight();
        String statusToken = state.isStable() ? config.getStableStatus() : config.getUnstableStatus();
        String modeToken = state.getMode() == WeightState.Mode.NET ? config.getNetStatus() : config.getGrossStatus();

        // Format weight sign
        String signStr = "";
        // When includeSign is off, no sign is written at all, because the number below is always
        // formatted from its absolute value.
        if (config.isIncludeSign()) {
            signStr = (valueToFormat < 0) ? config.getNegativeSign() : config.getPositiveSign();
        }

        // Format absolute weight to precision
        double absValue = Math.abs(valueToFormat);
        // Precision is kept in 0..6 by ProtocolConfig.setPrecision, giving patterns such as %.3f.
        // Locale.US keeps the decimal point a dot whatever the default locale is.
        String format = "%." + config.getPrecision() + "f";
        String weightStr = String.format(Locale.US, format, absValue);

        // Assemble string
        StringBuilder sb = new StringBuilder();
        
        // Prefix
        if (config.getPrefix() != null && !config.getPrefix().isEmpty()) {
            // Only prefix and suffix pass through unescapeControlChars, so an escape such as the
            // profile value \x02 works here but not in the tokens, delimiter or unit.
            sb.append(HexUtils.unescapeControlChars(config.getPrefix()));
        }

        // A null delimiter means a comma, but an empty one is kept and joins the tokens with
        // nothing between them.
        String delimiter = (config.getDelimiter() != null) ? config.getDelimiter() : ",";

        // Status indicators
        if (statusToken != null && !statusToken.isEmpty()) {
            // Empty or null tokens are dropped together with their delimiter, so no stray
            // separator is left.
            sb.append(statusToken).append(delimiter);
        }
        if (modeToken != null && !modeToken.isEmpty()) {
            sb.append(modeToken).append(delimiter);
        }

        // Weight Value and Unit
        sb.append(signStr).append(weightStr);
        // The unit follows the digits directly, so any space before it must be part of the unit
        // string, as in " kg".
        if (config.getUnit() != null && !config.getUnit().isEmpty()) {
            sb.append(config.getUnit());
        }

        // Suffix
        if (config.getSuffix() != null && !config.getSuffix().isEmpty()) {
            sb.append(HexUtils.unescapeControlChars(config.getSuffix()));
        }

        // Terminating CR LF
        if (config.isAppendCr()) {
            sb.append('\r');
        }
        if (config.isAppendLf()) {
            sb.append('\n');
        }

        String ascii = sb.toString();
        // Any character outside US-ASCII in the configured text is replaced by the charset's
        // substitute byte '?'.
        byte[] rawBytes = ascii.getBytes(StandardCharsets.US_ASCII);

        // The packet keeps the signed value and the unescaped text, which may hold control
        // characters.
        return new WeightPacket(valueToFormat, state.isStable(), statusToken, modeToken, 
                config.getUnit(), rawBytes, ascii);
    }

    @Override
    public boolean isRequestMatch(byte[] receivedData) {
        // Null or empty input never triggers a reply.
        if (receivedData == null || receivedData.length == 0) return false;

        // Text triggers are compared against the request with surrounding whitespace and line
        // endings trimmed, while the hex dump covers every byte.
        String receivedStr = new String(receivedData, StandardCharsets.US_ASCII).trim();
        String receivedHex = HexUtils.bytesToHex(receivedData).replace(" ", "");

        String triggers = config.getRequestTriggers();
        if (triggers == null || triggers.isEmpty()) {
            // An unset or empty trigger list uses the same list as the default config.
            triggers = "GET,W,READ,0x02,0x05";
        }

        // Commas and semicolons both separate entries, so "GET;W" and "GET,W" are equivalent.
        String[] triggerList = triggers.split("[,;]");
        for (String rawTrigger : triggerList) {
            String trigger = rawTrigger.trim();
            // Empty entries, such as the one in "GET,,W", are skipped.
            if (trigger.isEmpty()) continue;

            // Non-hex triggers match case-insensitively anywhere in the trimmed text. For example,
            // trigger GET matches "get\r\n", and trigger W matches any request containing a W,
            // such as "POW".
            if (trigger.startsWith("0x") || trigger.startsWith("0X")) {
                // Hex match
                String hexPart = trigger.substring(2).toUpperCase(Locale.US);
                // The trigger's digits are upper-cased, then searched as a substring of the
                // space-stripped hex dump of the whole request, at byte boundaries only.
                int at = receivedHex.indexOf(hexPart);
                while (at >= 0 && at % 2 != 0) at = receivedHex.indexOf(hexPart, at + 1);
                if (at >= 0) {
                    return true;
                }
            } else {
                // Check ASCII contains trigger
                if (receivedStr.equalsIgnoreCase(trigger) || receivedStr.toUpperCase(Locale.US).contains(trigger.toUpperCase(Locale.US))) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public ProtocolConfig getConfig() {
        return config;
    }
}
