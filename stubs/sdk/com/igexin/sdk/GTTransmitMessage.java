/*
 * Stand-in for the Getui push SDK's message holder: a transparent message as the push server sends it.
 */
package com.igexin.sdk;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
