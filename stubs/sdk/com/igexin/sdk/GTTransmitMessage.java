/*
 * Stand-in for the Getui push SDK's message holder: a transparent message as the push server sends it.
 */
package com.igexin.sdk;

public class GTTransmitMessage {
    private final String taskId;
    private final String clientId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String clientId, byte[] payload) {
        this.taskId = taskId;
        this.clientId = clientId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getClientId() {
        return clientId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
