/*
 * Checks that ProtocolPatternAnalyzer takes the unit from a suffix after the number, never from
 * letters in fields such as GS or commands such as GET. Payloads with no unit suffix give "Unknown
 * / Not detected".
 */
package com.fenvelor.diagnostics;

import static org.junit.Assert.assertEquals;

import com.fenvelor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ProtocolPatternAnalyzerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void unitsAreReadFromTheUnitNotFromTheGOfGsOrGet() {
        assertEquals("kg (Kilograms)", unit("ST,GS,+1.500kg"));
        assertEquals("lb (Pounds)", unit("ST,GS,+3.300lb\r\n"));
        // A space between the value and the unit still counts as a unit.
        assertEquals("g (Grams)", unit("US,NT,+12.5 g"));
        assertEquals("Unknown / Not detected", unit("GET\r\n"));
        assertEquals("Unknown / Not detected", unit("ST,GS,+1.500"));
    }

    /**
     * ISO-8859-1 turns each character into exactly one byte, so the payload bytes match the text
     * as written.
     */
    private static String unit(String payload) {
        return ProtocolPatternAnalyzer.analyze(payload.getBytes(StandardCharsets.ISO_8859_1)).possibleUnit;
    }
}
