package com.fenvelor.protocol;

import com.fenvelor.scale.WeightState;

/**
 * Builder to configure and create scale protocol responses.
 */
public class PacketBuilder {

    private final ScaleProtocol protocol;

    public PacketBuilder(ScaleProtocol protocol) {
        // A null protocol falls back to ASCII with the default config.
        this.protocol = protocol != null ? protocol : new AsciiScaleProtocol(ProtocolConfig.createDefault());
    }

    /**
     * Builds a formatted WeightPacket from the given state.
     */
    public WeightPacket build(WeightState state, boolean includeNet) {
        // A null state is handled by the protocol, which builds a zero-weight packet.
        return protocol.buildPacket(state, includeNet);
    }

    public ScaleProtocol getProtocol() {
        return protocol;
    }
}
