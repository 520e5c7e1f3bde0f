package com.cynolia.flowerlease.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push SDK's service, which keeps the connection to the push server.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
