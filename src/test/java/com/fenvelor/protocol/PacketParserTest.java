package com.fenvelor.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvelor.scale.WeightState;
import com.fenvelor.utils.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {

    /** weight|stable|gross|unit, or the error for an invalid packet. */
    private static String read(PacketParser.ParsedScalePacket p) {
        return p.isValid() ? p.getWeight() + "|" + p.isStable() + "|" + p.isGross() + "|" + p.getUnit() : "ERR " + p.getError();
    }

    @Test
    public void statusPatternReadsTokensSignedWeightAndUnit() {
        PacketParser.ParsedScalePacket parsed = PacketParser.parse("ST,GS,+1.500kg\r\n".getBytes());
        assertEquals("1.5|true|true|kg", read(parsed));
        assertEquals("ST,GS,+1.500kg\r\n", parsed.getRawAscii());
        assertEquals("-2.25|false|false|lb", read(PacketParser.parse("US,NT,-2.250 lb")));
        assertEquals("1.5|true|true|kg", read(PacketParser.parse("WT=ST,GS,1.500kg\r\n")));
        assertEquals("1.5|true|true|kg", read(PacketParser.parse("\u0002ST GS  1.500 kg\u0003\r".getBytes())));
        assertEquals("7.0|false|true|kg", read(PacketParser.parse("us gs 7")));
    }

    @Test
    public void fallbackPatternReadsKeyValueAndBareNumbers() {
        assertEquals("15.0|true|true|kg", read(PacketParser.parse("WEIGHT=15.00")));
        assertEquals("3.5|true|true|lb", read(PacketParser.parse("WT: 3.5 lb\r\n")));
        assertEquals("-0.25|true|true|g", read(PacketParser.parse("W,-0.25g")));
        assertEquals("42.0|true|true|kg", read(PacketParser.parse("42")));
    }

    @Test
    public void binaryFramesDecodeFlagsAndSignedWeight() {
        assertEquals("-1.5|true|true|kg", read(PacketParser.parse(HexUtils.hexToBytes("02 01 00 FF FF FA 24 DD 03"))));
        PacketParser.ParsedScalePacket net = PacketParser.parse(HexUtils.hexToBytes("02 00 01 00 00 3A 98 A1 03"));
        assertEquals("15.0|false|false|kg", read(net));
        assertEquals("02 00 01 00 00 3A 98 A1 03", net.getRawAscii());
        // a frame from the binary profile reads back as the weight it was built from
        ProtocolConfig binary = ProtocolProfileManager.getDefaultProfiles().get(3);
        WeightState state = new WeightState(26.0, 0, true, WeightState.Mode.GROSS, "kg", 3);
        byte[] frame = new BinaryScaleProtocol(binary).buildPacket(state, false).getRawBytes();
        assertEquals("26.0|true|true|kg", read(PacketParser.parse(frame)));
    }

    @Test
    public void emptyAndUnrecognisedInputGiveErrors() {
        assertEquals("ERR Empty packet received", read(PacketParser.parse(new byte[0])));
        assertEquals("ERR Empty packet received", read(PacketParser.parse((byte[]) null)));
        assertEquals("ERR Empty ASCII data", read(PacketParser.parse(" \r\n")));
        PacketParser.ParsedScalePacket bad = PacketParser.parse("ERR,???\r\n".getBytes());
        assertEquals("ERR Unrecognized packet format: ERR,???\\r\\n", read(bad));
        assertFalse(bad.isValid());
        assertEquals(0.0, bad.getWeight(), 0.0);
        assertEquals("ERR,???\r\n", bad.getRawAscii());
        assertEquals("ERR Unrecognized packet format: 12.5 oz", read(PacketParser.parse("12.5 oz")));
    }
}
