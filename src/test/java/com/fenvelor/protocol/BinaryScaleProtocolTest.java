/*
 * Pins the binary profile's frames byte for byte, and the request bytes the profile answers to.
 * Each frame is built by BinaryScaleProtocol from a WeightState and compared as its hex dump. A
 * frame holds the header, a stable byte, a mode byte, the weight scaled by ten to the precision as
 * a signed 32-bit big-endian integer, an XOR checksum and the footer. Later steps change header,
 * footer and precision on the same config, so their order matters.
 */
package com.fenvelor.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvelor.scale.WeightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinaryScaleProtocolTest {

    private static String frame(ProtocolConfig config, double gross, double tare, boolean stable, WeightState.Mode mode) {
        WeightState state = new WeightState(gross, tare, stable, mode, "kg", 3);
        return new BinaryScaleProtocol(config).buildPacket(state, false).getHexDump();
    }

    @Test
    public void binaryFramesCarryFlagsScaledWeightXorHeaderAndFooter() {
        ProtocolConfig config = ProtocolProfileManager.getDefaultProfiles().get(3);
        // header, stable, gross, 15000 big-endian, XOR of the bytes before it, footer
        assertEquals("02 01 00 00 00 3A 98 A1 03", frame(config, 15.0, 0, true, WeightState.Mode.GROSS));
        // -1.5 at precision 3 is -1500, which is FFFFFA24 in two's complement, and
        // 02^01^00^FF^FF^FA^24 gives the checksum DD.
        assertEquals("02 01 00 FF FF FA 24 DD 03", frame(config, -1.5, 0, true, WeightState.Mode.GROSS));
        assertEquals("02 00 01 00 00 03 E8 E8 03", frame(config, 3.0, 2.0, false, WeightState.Mode.NET));
        // A null state still yields a frame, here read through getFormattedAscii, with the stable
        // flag set, gross mode and zero weight.
        WeightPacket packet = new BinaryScaleProtocol(config).buildPacket(null, false);
        assertEquals("02 01 00 00 00 00 00 03 03", packet.getFormattedAscii());

        config.setBinaryHeaderHex("AA 55");
        config.setBinaryFooterHex("0D0A");
        config.setPrecision(2);
        // The checksum covers the header too: at precision 2, 15.0 is 1500 (05 DC), and
        // AA^55^00^01^00^00^05^DC is 27.
        assertEquals("AA 55 00 01 00 00 05 DC 27 0D 0A", frame(config, 15.0, 0, false, WeightState.Mode.NET));
        config.setBinaryHeaderHex("");
        config.setBinaryFooterHex("");
        // With no header or footer, 0.01 scales to 1 and the two 01 bytes cancel, so the checksum
        // is 00.
        assertEquals("01 00 00 00 00 01 00", frame(config, 0.01, 0, true, WeightState.Mode.GROSS));
    }

    @Test
    public void binaryRequestMatchesHeaderByteOrPollBytes() {
        ProtocolConfig config = ProtocolProfileManager.getDefaultProfiles().get(3);
        BinaryScaleProtocol protocol = new BinaryScaleProtocol(config);
        // With header 02, a request starting with it matches, as do one holding the byte 0x05, GET
        // and W; READ and the footer byte 03 do not.
        assertTrue(protocol.isRequestMatch(new byte[]{0x02, 0x10}));
        assertTrue(protocol.isRequestMatch(new byte[]{0x10, 0x05}));
        assertTrue(protocol.isRequestMatch("GET".getBytes()));
        assertTrue(protocol.isRequestMatch("W".getBytes()));
        assertFalse(protocol.isRequestMatch("READ".getBytes()));
        assertFalse(protocol.isRequestMatch(new byte[]{0x10, 0x03}));
        assertFalse(protocol.isRequestMatch(new byte[0]));
        assertFalse(protocol.isRequestMatch(null));

        // Only a first byte equal to the header's first byte counts; an AA that comes later in the
        // request does not.
        config.setBinaryHeaderHex("AA55");
        protocol = new BinaryScaleProtocol(config);
        assertTrue(protocol.isRequestMatch(new byte[]{(byte) 0xAA, 0x00}));
        assertFalse(protocol.isRequestMatch(new byte[]{0x55, (byte) 0xAA}));
    }
}
