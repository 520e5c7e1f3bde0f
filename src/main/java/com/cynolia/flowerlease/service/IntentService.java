package com.cynolia.flowerlease.service;

import android.content.Context;

import com.cynolia.flowerlease.MyApplicaction;
import com.cynolia.flowerlease.entity.IntentServiceResult;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.GTTransmitMessage;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;

/**
 * Receives from the push SDK: the client id, kept for log-in, and messages, whose JSON
 * ({"code":50000,"msg1":"...","msg2":"..."}) is posted on the EventBus.
 */
public class IntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        MyApplicaction.getController().setClientid(clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            return;
        }
        try {
            IntentServiceResult result = new Gson().fromJson(new String(payload, StandardCharsets.UTF_8), IntentServiceResult.class);
            if (result != null) {
                EventBus.getDefault().post(result);
            }
        } catch (JsonParseException e) {
            // not a message of this app
        }
    }
}
