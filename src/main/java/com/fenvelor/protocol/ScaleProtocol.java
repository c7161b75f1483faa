package com.fenvelor.protocol;

import com.fenvelor.scale.WeightState;

/**
 * Generic interface for formatting weight payloads and checking if an inbound request
 * triggers a reply.
 */
public interface ScaleProtocol {

    /**
     * Constructs a weight packet to be transmitted.
     *
     * @param state The active scale weight state.
     * @param includeNet Force including net weight or total display.
     * @return A serialized WeightPacket.
     */
    WeightPacket buildPacket(WeightState state, boolean includeNet);

    /**
     * Describes what this protocol is configured to do.
     */
    ProtocolConfig getConfig();

    /**
     * Determines if an incoming request payload represents a weight poll request.
     *
     * @param data Bytes received from the peer.
     * @return true if a weight response should be sent.
     */
    boolean isRequestMatch(byte[] data);
}
