package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

/**
 * Bound service of the primary process; other processes reach it through its Messenger.
 */
public class ApptimizeService extends Service {
    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        messenger = new Messenger(new Handler(Looper.getMainLooper(), MethodInvoker::receive));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinderLoader(this).load();
    }
}
