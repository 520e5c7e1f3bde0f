package com.cynolia.flowerlease.entity;

/**
 * An event posted on the EventBus: a code (10000 paid, 20000 not paid, 30000 WeChat sign-in with
 * the unionid in msg1 and the user's JSON in msg2, 40000 sign-in cancelled, 50000 signed in
 * elsewhere, 60000 back to home, 100 locate again) and two texts. A push message carries it as JSON.
 */
public class IntentServiceResult {
    private int code;
    private String msg1;
    private String msg2;

    public IntentServiceResult(int code, String msg1, String msg2) {
        this.code = code;
        this.msg1 = msg1;
        this.msg2 = msg2;
    }

    public int getCode() {
        return code;
    }

    public String getMsg1() {
        return msg1;
    }

    public String getMsg2() {
        return msg2;
    }
}
