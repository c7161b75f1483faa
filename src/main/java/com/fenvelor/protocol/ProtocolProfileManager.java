/*
 * Supplies a fixed list of ready-made protocol profiles and turns a profile into the matching
 * ScaleProtocol implementation. getDefaultProfiles builds four new ProtocolConfig objects on each
 * call, starting from the field defaults and overriding selected settings. createProtocol then
 * picks the binary or ASCII class from the config's type and hands that same config object to it.
 */
package com.fenvelor.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages predefined protocol profiles.
 */
public class ProtocolProfileManager {

    /**
     * Retrieves a list of default predefined scale profiles.
     */
    public static List<ProtocolConfig> getDefaultProfiles() {
        // A new list and new configs are built on each call, so editing a returned profile never
        // changes later results.
        List<ProtocolConfig> list = new ArrayList<>();

        // 1. Generic ASCII Scale (Development/Test Profile)
        ProtocolConfig profile1 = new ProtocolConfig();
        // These values repeat ProtocolConfig's field defaults, so this profile formats like
        // createDefault.
        profile1.setProfileName("Generic ASCII Scale (Development/Test Profile)");
        profile1.setProtocolType(ProtocolConfig.ProtocolType.ASCII);
        profile1.setStableStatus("ST");
        profile1.setUnstableStatus("US");
        profile1.setGrossStatus("GS");
        profile1.setNetStatus("NT");
        profile1.setIncludeSign(true);
        profile1.setPositiveSign("+");
        profile1.setNegativeSign("-");
        profile1.setUnit("kg");
        profile1.setPrecision(3);
        profile1.setPrefix("");
        profile1.setSuffix("");
        profile1.setAppendCr(true);
        profile1.setAppendLf(true);
        profile1.setDelimiter(",");
        profile1.setRequestTriggers("GET,W,READ,0x02,0x05");
        list.add(profile1);

        // 2. Continuous Broadcast Profile
        ProtocolConfig profile2 = new ProtocolConfig();
        profile2.setProfileName("Continuous Broadcast Profile");
        profile2.setProtocolType(ProtocolConfig.ProtocolType.ASCII);
        profile2.setStableStatus("ST");
        profile2.setUnstableStatus("US");
        profile2.setGrossStatus("GS");
        profile2.setNetStatus("NT");
        // With signs off and the prefix WT=, a stable gross 1.5 kg reading gives
        // "WT=ST,GS,1.500kg" plus CR LF.
        profile2.setIncludeSign(false);
        profile2.setUnit("kg");
        profile2.setPrecision(3);
        profile2.setPrefix("WT=");
        profile2.setSuffix("");
        profile2.setAppendCr(true);
        profile2.setAppendLf(true);
        profile2.setDelimiter(",");
        profile2.setRequestTriggers("W,GET,POLL");
        list.add(profile2);

        // 3. Industrial Indicator (STX-ETX framing)
        ProtocolConfig profile3 = new ProtocolConfig();
        profile3.setProfileName("Industrial Indicator (STX-ETX)");
        profile3.setProtocolType(ProtocolConfig.ProtocolType.ASCII);
        profile3.setStableStatus("ST");
        profile3.setUnstableStatus("US");
        profile3.setGrossStatus("GS");
        profile3.setNetStatus("NT");
        profile3.setIncludeSign(true);
        // A space for positive values keeps the sign column as wide as for negative ones. With the
        // space delimiter and " kg" unit, a stable gross 1.5 kg reading builds as prefix, "ST GS
        // 1.500 kg", suffix, CR.
        profile3.setPositiveSign(" ");
        profile3.setNegativeSign("-");
        profile3.setUnit(" kg");
        profile3.setPrecision(3);
        // The doubled backslash stores the literal text \x02, which the ASCII builder unescapes
        // into a control byte.
        profile3.setPrefix("\\x02");
        profile3.setSuffix("\\x03");
        profile3.setAppendCr(true);
        profile3.setAppendLf(false);
        profile3.setDelimiter(" ");
        profile3.setRequestTriggers("P,W,0x02");
        list.add(profile3);

        // 4. Binary Frame (STX ... XOR checksum ... ETX)
        ProtocolConfig profile4 = new ProtocolConfig();
        profile4.setProfileName("Binary Frame (Hex)");
        // Only the header, footer, unit, precision and triggers are set; the status tokens keep
        // their defaults and are still copied into each WeightPacket.
        profile4.setProtocolType(ProtocolConfig.ProtocolType.BINARY);
        profile4.setBinaryHeaderHex("02");
        profile4.setBinaryFooterHex("03");
        profile4.setUnit("kg");
        // PacketParser.parseBinary always divides by 1000, so frames from this profile read back
        // correctly only while precision stays 3.
        profile4.setPrecision(3);
        profile4.setRequestTriggers("0x02,0x05,W");
        list.add(profile4);

        return list;
    }

    /**
     * Instantiates the protocol implementation corresponding to the provided config type.
     */
    public static ScaleProtocol createProtocol(ProtocolConfig config) {
        // Null gives a default ASCII config, so a protocol is always returned.
        if (config == null) {
            config = new ProtocolConfig();
        }

        // Any type other than BINARY selects the text protocol.
        if (config.getProtocolType() == ProtocolConfig.ProtocolType.BINARY) {
            return new BinaryScaleProtocol(config);
        } else {
            return new AsciiScaleProtocol(config);
        }
    }
}
