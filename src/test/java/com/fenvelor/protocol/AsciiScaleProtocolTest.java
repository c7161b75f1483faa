package com.fenvelor.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvelor.scale.WeightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AsciiScaleProtocolTest {

    private static WeightState state(double gross, double tare, boolean stable, WeightState.Mode mode) {
        return new WeightState(gross, tare, stable, mode, "kg", 3);
    }

    private static String ascii(ProtocolConfig config, WeightState state) {
        return new AsciiScaleProtocol(config).buildPacket(state, false).getFormattedAscii();
    }

    @Test
    public void asciiPacketsFollowSignPrecisionEscapesLineEndsAndDelimiter() {
        ProtocolConfig config = ProtocolConfig.createDefault();
        WeightPacket packet = new AsciiScaleProtocol(config).buildPacket(state(1.5, 0, true, WeightState.Mode.GROSS), false);
        assertEquals("ST,GS,+1.500kg\r\n", packet.getFormattedAscii());
        assertArrayEquals("ST,GS,+1.500kg\r\n".getBytes(StandardCharsets.US_ASCII), packet.getRawBytes());
        assertEquals("US,NT,+0.500kg\r\n", ascii(config, state(2.0, 1.5, false, WeightState.Mode.NET)));
        assertEquals("ST,GS,-1.500kg\r\n", ascii(config, state(-1.5, 0, true, WeightState.Mode.GROSS)));
        assertEquals("ST,GS,+0.000kg\r\n", ascii(config, state(0, 0, true, WeightState.Mode.GROSS)));
        // includeNet sends the net weight in GROSS mode
        assertEquals("ST,GS,+4.000kg\r\n",
                new AsciiScaleProtocol(config).buildPacket(state(10, 6, true, WeightState.Mode.GROSS), true).getFormattedAscii());

        config.setIncludeSign(false);
        config.setPrecision(1);
        assertEquals("ST,GS,1.5kg\r\n", ascii(config, state(-1.5, 0, true, WeightState.Mode.GROSS)));
        config.setPrecision(0);
        assertEquals("ST,GS,12kg\r\n", ascii(config, state(12.0, 0, true, WeightState.Mode.GROSS)));

        config.setAppendCr(false);
        config.setDelimiter("");
        config.setUnit("");
        assertEquals("STGS12\n", ascii(config, state(12.0, 0, true, WeightState.Mode.GROSS)));
        config.setAppendLf(false);
        config.setDelimiter(null);
        config.setGrossStatus("");
        assertEquals("ST,12", ascii(config, state(12.0, 0, true, WeightState.Mode.GROSS)));

        // Industrial profile: \x02 and \x03 escapes, space delimiter and positive sign, CR only
        ProtocolConfig industrial = ProtocolProfileManager.getDefaultProfiles().get(2);
        assertEquals("\u0002ST GS  1.500 kg\u0003\r", ascii(industrial, state(1.5, 0, true, WeightState.Mode.GROSS)));
        // Broadcast profile: plain prefix and no sign
        ProtocolConfig broadcast = ProtocolProfileManager.getDefaultProfiles().get(1);
        assertEquals("WT=ST,GS,1.500kg\r\n", ascii(broadcast, state(1.5, 0, true, WeightState.Mode.GROSS)));
        config.setPrefix("<\\x1B");
        config.setSuffix("\\r\\n>");
        assertEquals("<\u001BST,12\r\n>", ascii(config, state(12.0, 0, true, WeightState.Mode.GROSS)));
    }

    @Test
    public void requestTriggersMatchTextHexAndTheDefaultList() {
        ProtocolConfig config = ProtocolConfig.createDefault();
        AsciiScaleProtocol defaults = new AsciiScaleProtocol(config);
        assertTrue(defaults.isRequestMatch("GET\r\n".getBytes()));
        assertTrue(defaults.isRequestMatch("read".getBytes()));
        assertTrue(defaults.isRequestMatch("w".getBytes()));
        assertTrue(defaults.isRequestMatch(new byte[]{0x05}));
        assertTrue(defaults.isRequestMatch(new byte[]{0x02, 0x03}));
        assertFalse(defaults.isRequestMatch("HELLO".getBytes()));
        assertFalse(defaults.isRequestMatch(new byte[0]));
        assertFalse(defaults.isRequestMatch(null));

        config.setRequestTriggers(" POLL ; 0x1b0d ,, ");
        AsciiScaleProtocol custom = new AsciiScaleProtocol(config);
        assertTrue(custom.isRequestMatch("poll\r\n".getBytes()));
        assertTrue(custom.isRequestMatch(new byte[]{0x00, 0x1B, 0x0D}));
        assertFalse(custom.isRequestMatch("GET".getBytes()));
        assertFalse(custom.isRequestMatch(new byte[]{0x1B}));

        config.setRequestTriggers("");
        assertTrue(new AsciiScaleProtocol(config).isRequestMatch("GET".getBytes()));
        config.setRequestTriggers(null);
        assertTrue(new AsciiScaleProtocol(config).isRequestMatch(new byte[]{0x02}));
    }
}
