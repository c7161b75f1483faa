package com.fenvelor.utils;

/**
 * Hex and escape helpers shared by the protocols, the packet log and the diagnostics.
 */
public final class HexUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    /**
     * Upper-case byte pairs separated by single spaces, for example "02 0D 0A". Null or empty input
     * gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 3 - 1);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]).append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Parses hex digits, ignoring spaces. "" gives an empty array.
     *
     * @throws IllegalArgumentException for an odd number of digits or a character that is not hex
     */
    public static byte[] hexToBytes(String hex) {
        String digits = hex == null ? "" : hex.replace(" ", "");
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex string must have an even number of digits: " + hex);
        }
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 16);
            int low = Character.digit(digits.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Invalid hex characters: " + digits.substring(2 * i, 2 * i + 2));
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /**
     * Makes control characters visible: CR, LF and tab as \r, \n and \t, other non-printable
     * characters as \xNN. Null gives "".
     */
    public static String escapeNonPrintable(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r') sb.append("\\r");
            else if (c == '\n') sb.append("\\n");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20 || (c >= 0x7F && c < 0xA0)) sb.append(String.format("\\x%02X", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Turns the escapes \r, \n, \t and \xNN back into characters, as in a profile prefix such as
     * "\x02". Anything else is kept as written. Null gives "".
     */
    public static String unescapeControlChars(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                if (next == 'r') { sb.append('\r'); i++; continue; }
                if (next == 'n') { sb.append('\n'); i++; continue; }
                if (next == 't') { sb.append('\t'); i++; continue; }
                if (next == 'x' && i + 3 < text.length()) {
                    int high = Character.digit(text.charAt(i + 2), 16);
                    int low = Character.digit(text.charAt(i + 3), 16);
                    if (high >= 0 && low >= 0) {
                        sb.append((char) ((high << 4) | low));
                        i += 3;
                        continue;
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
