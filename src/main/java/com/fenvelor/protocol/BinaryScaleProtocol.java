package com.fenvelor.protocol;

import com.fenvelor.scale.WeightState;
import com.fenvelor.utils.HexUtils;

import java.io.ByteArrayOutputStream;

/**
 * Implementation of a binary frame scale protocol.
 * Formats data as binary bytes inside configured header/footer wrappers with checksum.
 */
public class BinaryScaleProtocol implements ScaleProtocol {

    private final ProtocolConfig config;

    public BinaryScaleProtocol(ProtocolConfig config) {
        // A null config falls back to the default profile.
        this.config = config != null ? config : ProtocolConfig.createDefault();
    }

    @Override
    public WeightPacket buildPacket(WeightState state, boolean includeNet) {
        if (state == null) {
            state = new WeightState(0.0, 0.0, true, WeightState.Mode.GROSS, "kg", 3);
        }

        double valueToFormat = includeNet ? state.getNetWeight() : state.getActiveDisplayWeight();

        // These tokens appear only as metadata in the WeightPacket; the frame itself carries
        // stable and mode as the flag bytes below.
        String statusToken = state.isStable() ? config.getStableStatus() : config.getUnstableStatus();
        String modeToken = state.getMode() == WeightState.Mode.NET ? config.getNetStatus() : config.getGrossStatus();

        // Construct byte buffer
        // Format:
        // [Header Hex bytes] (e.g. 02)
        // [Stable byte] (1 byte: 1 = Stable, 0 = Unstable)
        // [Mode byte] (1 byte: 0 = Gross, 1 = Net)
        // [Weight Value 4 bytes] (32-bit signed int, precision scaled, e.g. 15000 = 15.000 kg)
        // [Checksum 1 byte] (XOR of all preceding bytes, header included)
        // [Footer Hex bytes] (e.g. 03)

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Header
        byte[] headerBytes = HexUtils.hexToBytes(config.getBinaryHeaderHex());
        bos.write(headerBytes, 0, headerBytes.length);

        // Stable flag
        byte stableByte = (byte) (state.isStable() ? 0x01 : 0x00);
        bos.write(stableByte);

        // Mode flag
        byte modeByte = (byte) (state.getMode() == WeightState.Mode.NET ? 0x01 : 0x00);
        bos.write(modeByte);

        // Weight value (4 bytes, big endian, multiplied by 10^precision)
        double scaleFactor = Math.pow(10.0, config.getPrecision());
        // Example: 15.0 at precision 3 scales to 15000, sent as 00 00 3A 98; -1.5 scales to -1500,
        // sent as FF FF FA 24. The scaled value has to fit a signed 32-bit int, so at precision 6
        // weights stay within about ±2147.
        int scaledWeight = (int) Math.round(valueToFormat * scaleFactor);
        bos.write((scaledWeight >>> 24) & 0xFF);
        bos.write((scaledWeight >>> 16) & 0xFF);
        bos.write((scaledWeight >>> 8) & 0xFF);
        bos.write(scaledWeight & 0xFF);

        // Calculate XOR checksum over everything written so far (header through weight)
        byte[] bodyContent = bos.toByteArray();
        byte checksum = 0x00;
        for (byte b : bodyContent) {
            checksum ^= b;
        }
        bos.write(checksum);

        // Footer
        byte[] footerBytes = HexUtils.hexToBytes(config.getBinaryFooterHex());
        bos.write(footerBytes, 0, footerBytes.length);

        byte[] rawBytes = bos.toByteArray();
        String hexDump = HexUtils.bytesToHex(rawBytes);

        // The text field of this packet holds the hex dump of the frame.
        return new WeightPacket(valueToFormat, state.isStable(), statusToken, 
                modeToken, config.getUnit(), rawBytes, hexDump);
    }

    @Override
    public boolean isRequestMatch(byte[] receivedData) {
        if (receivedData == null || receivedData.length == 0) return false;

        // Only the first byte of the configured header is compared, and only against the first
        // byte received.
        byte[] headerBytes = HexUtils.hexToBytes(config.getBinaryHeaderHex());
        if (headerBytes.length > 0) {
            if (receivedData[0] == headerBytes[0]) {
                return true;
            }
        }

        // Alternatively, search for raw 0x02 / 0x05 control bytes or 'W' / 'G'
        for (byte b : receivedData) {
            if (b == 0x02 || b == 0x05 || b == (byte)'W' || b == (byte)'G') {
                return true;
            }
        }

        return false;
    }

    @Override
    public ProtocolConfig getConfig() {
        return config;
    }
}
