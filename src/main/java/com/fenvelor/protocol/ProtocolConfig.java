/*
 * Holds every formatting and request-matching option shared by the ASCII and binary scale
 * protocols, as mutable fields whose defaults describe a plain comma-separated ASCII profile.
 * Setters store values as given, except for the protocol type, which refuses null, and precision,
 * which is clamped. toJson and fromJson convert to and from a flat JSON object with one key per
 * field, where the profile name is stored under "name" and the type under "type" as the enum
 * constant name.
 */
package com.fenvelor.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration for serial/network scale response packets. 
 * Supports ASCII and Binary formatting customizations.
 */
public class ProtocolConfig {

    /**
     * Chooses which implementation ProtocolProfileManager.createProtocol builds; any value other
     * than BINARY gives the ASCII one.
     */
    public enum ProtocolType {
        ASCII,
        BINARY
    }

    /**
     * This default matches the name of the first entry from
     * ProtocolProfileManager.getDefaultProfiles.
     */
    private String profileName = "Generic ASCII Scale (Development/Test Profile)";
    private ProtocolType protocolType = ProtocolType.ASCII;

    // Status tokens
    private String stableStatus = "ST";
    /**
     * The stable or unstable token is picked from the state's stability, and the gross or net
     * token from its mode. An empty token is left out of ASCII output together with its delimiter.
     */
    private String unstableStatus = "US";
    private String grossStatus = "GS";
    private String netStatus = "NT";

    // Sign configurations
    private boolean includeSign = true;
    /**
     * Written before the number only when includeSign is true: a value below zero takes
     * negativeSign, while zero and above take positiveSign.
     */
    private String positiveSign = "+";
    private String negativeSign = "-";

    // Unit & Precision
    private String unit = "kg";
    /**
     * Sets the digits after the decimal point in ASCII output and the power of ten the binary
     * protocol scales by, so 3 turns 1.5 into "1.500" or 1500.
     */
    private int precision = 3;

    // Format delimiters and characters
    private String prefix = ""; // can contain \x for characters
    /**
     * Prefix and suffix go through HexUtils.unescapeControlChars before being written, so escaped
     * control characters become raw bytes.
     */
    private String suffix = ""; // can contain \x for characters
    /**
     * CR is written before LF when both are on, giving a CR LF ending.
     */
    private boolean appendCr = true;
    private boolean appendLf = true;
    /**
     * Appended after each non-empty status and mode token in ASCII output; the ASCII builder
     * treats null as a comma.
     */
    private String delimiter = ",";

    // When to respond to requests (comma- or semicolon-separated list of strings or hex)
    // e.g. "GET,W,READ,0x02,0x05"
    private String requestTriggers = "GET,W,READ,0x02,0x05";

    // Binary Protocol settings
    private String binaryHeaderHex = "02"; // STX
    /**
     * Header and footer are hex strings turned into bytes by HexUtils.hexToBytes when a binary
     * frame is built. The header bytes count toward the XOR checksum, but the footer bytes do not.
     */
    private String binaryFooterHex = "03"; // ETX

    /**
     * Each call returns a new, independent instance, so callers can change it without touching any
     * shared default.
     */
    public static ProtocolConfig createDefault() {
        return new ProtocolConfig();
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        // Null becomes ASCII, which keeps toJson, which calls name() on this field, from failing.
        this.protocolType = protocolType != null ? protocolType : ProtocolType.ASCII;
    }

    public String getStableStatus() { return stableStatus; }
    public void setStableStatus(String stableStatus) { this.stableStatus = stableStatus; }

    public String getUnstableStatus() { return unstableStatus; }
    public void setUnstableStatus(String unstableStatus) { this.unstableStatus = unstableStatus; }

    public String getGrossStatus() { return grossStatus; }
    public void setGrossStatus(String grossStatus) { this.grossStatus = grossStatus; }

    public String getNetStatus() { return netStatus; }
    public void setNetStatus(String netStatus) { this.netStatus = netStatus; }

    public boolean isIncludeSign() { return includeSign; }
    public void setIncludeSign(boolean includeSign) { this.includeSign = includeSign; }

    public String getPositiveSign() { return positiveSign; }
    public void setPositiveSign(String positiveSign) { this.positiveSign = positiveSign; }

    public String getNegativeSign() { return negativeSign; }
    public void setNegativeSign(String negativeSign) { this.negativeSign = negativeSign; }

    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }

    public int getPrecision() { return precision; }
    /**
     * Clamps to 0..6, so 9 becomes 6 and -2 becomes 0, keeping the format pattern and the power of
     * ten small.
     */
    public void setPrecision(int precision) { this.precision = Math.max(0, Math.min(6, precision)); }

    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }

    public String getSuffix() { return suffix; }
    public void setSuffix(String suffix) { this.suffix = suffix; }

    public boolean isAppendCr() { return appendCr; }
    public void setAppendCr(boolean appendCr) { this.appendCr = appendCr; }

    public boolean isAppendLf() { return appendLf; }
    public void setAppendLf(boolean appendLf) { this.appendLf = appendLf; }

    public String getDelimiter() { return delimiter; }
    public void setDelimiter(String delimiter) { this.delimiter = delimiter; }

    public String getRequestTriggers() { return requestTriggers; }
    public void setRequestTriggers(String requestTriggers) { this.requestTriggers = requestTriggers; }

    public String getBinaryHeaderHex() { return binaryHeaderHex; }
    public void setBinaryHeaderHex(String binaryHeaderHex) { this.binaryHeaderHex = binaryHeaderHex; }

    public String getBinaryFooterHex() { return binaryFooterHex; }
    public void setBinaryFooterHex(String binaryFooterHex) { this.binaryFooterHex = binaryFooterHex; }

    /**
     * Serializes to JSON.
     */
    public String toJson() {
        // Writes one key per field; a JSONException raised by the library yields "{}" instead of
        // propagating.
        try {
            JSONObject json = new JSONObject();
            json.put("name", profileName);
            json.put("type", protocolType.name());
            json.put("stableStatus", stableStatus);
            json.put("unstableStatus", unstableStatus);
            json.put("grossStatus", grossStatus);
            json.put("netStatus", netStatus);
            json.put("includeSign", includeSign);
            json.put("positiveSign", positiveSign);
            json.put("negativeSign", negativeSign);
            json.put("unit", unit);
            json.put("precision", precision);
            json.put("prefix", prefix);
            json.put("suffix", suffix);
            json.put("appendCr", appendCr);
            json.put("appendLf", appendLf);
            json.put("delimiter", delimiter);
            json.put("requestTriggers", requestTriggers);
            json.put("binaryHeaderHex", binaryHeaderHex);
            json.put("binaryFooterHex", binaryFooterHex);
            // Indented by two spaces per nesting level.
            return json.toString(2);
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Deserializes from JSON.
     */
    public static ProtocolConfig fromJson(String jsonString) {
        ProtocolConfig config = new ProtocolConfig();
        // Null or blank input gives a default config instead of an error.
        if (jsonString == null || jsonString.trim().isEmpty()) {
            return config;
        }

        try {
            // Text that isn't a JSON object throws JSONException, which is caught below, so the
            // defaults come back unchanged.
            JSONObject json = new JSONObject(jsonString);
            // Keys are read in this fixed order, and a value its getter can't convert throws
            // JSONException, which ends loading. For example, a bad includeSign leaves
            // positiveSign and every later key at its default, while the keys before it keep their
            // loaded values.
            if (json.has("name")) config.setProfileName(json.getString("name"));
            if (json.has("type")) {
                try {
                    // The enum lookup is case-sensitive, so "binary" throws
                    // IllegalArgumentException. It is swallowed here, so the type stays ASCII and
                    // the remaining keys still load.
                    config.setProtocolType(ProtocolType.valueOf(json.getString("type")));
                } catch (IllegalArgumentException ignored) {}
            }
            if (json.has("stableStatus")) config.setStableStatus(json.getString("stableStatus"));
            if (json.has("unstableStatus")) config.setUnstableStatus(json.getString("unstableStatus"));
            if (json.has("grossStatus")) config.setGrossStatus(json.getString("grossStatus"));
            if (json.has("netStatus")) config.setNetStatus(json.getString("netStatus"));
            if (json.has("includeSign")) config.setIncludeSign(json.getBoolean("includeSign"));
            if (json.has("positiveSign")) config.setPositiveSign(json.getString("positiveSign"));
            if (json.has("negativeSign")) config.setNegativeSign(json.getString("negativeSign"));
            if (json.has("unit")) config.setUnit(json.getString("unit"));
            // Goes through the setter, so a stored 10 loads as 6.
            if (json.has("precision")) config.setPrecision(json.getInt("precision"));
            if (json.has("prefix")) config.setPrefix(json.getString("prefix"));
            if (json.has("suffix")) config.setSuffix(json.getString("suffix"));
            if (json.has("appendCr")) config.setAppendCr(json.getBoolean("appendCr"));
            if (json.has("appendLf")) config.setAppendLf(json.getBoolean("appendLf"));
            if (json.has("delimiter")) config.setDelimiter(json.getString("delimiter"));
            if (json.has("requestTriggers")) config.setRequestTriggers(json.getString("requestTriggers"));
            if (json.has("binaryHeaderHex")) config.setBinaryHeaderHex(json.getString("binaryHeaderHex"));
            if (json.has("binaryFooterHex")) config.setBinaryFooterHex(json.getString("binaryFooterHex"));
        } catch (JSONException e) {
            // Ignore, return default/partially loaded
        }

        // Never null, though possibly only partly loaded.
        return config;
    }
}
