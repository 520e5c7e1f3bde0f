/*
 * Stand-in for the Getui push SDK's PushManager (the real SDK needs Getui's push servers).
 * It gives the device a client id, keeps the on/off switch, and hands each message it is given,
 * as the push server would deliver it, to the registered intent service.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * Starts the push service: the device gets its client id, which the intent service receives
     * once the service has connected (on the main thread, after the caller goes on).
     */
    public void initialize(final Context context, Class<? extends Service> pushService) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("clientid")) {
            prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service = service();
                if (service != null) {
                    service.onReceiveClientId(context, getClientid(context));
                }
            }
        });
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    /** The client id, or null before initialize. */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).commit();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).commit();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", true);
    }

    /** What the push server does: delivers a transparent message to the intent service, while push is on. */
    public boolean deliver(Context context, byte[] payload) {
        GTIntentService service = service();
        if (service == null || getClientid(context) == null || !isPushTurnedOn(context)) {
            return false;
        }
        service.onReceiveMessageData(context, new GTTransmitMessage(payload));
        return true;
    }

    private GTIntentService service() {
        try {
            return intentService == null ? null : intentService.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
