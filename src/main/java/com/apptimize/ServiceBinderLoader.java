package com.apptimize;

import android.os.IBinder;

/**
 * The type Service binder loader.
 */
class ServiceBinderLoader extends NamedValueLoader<IBinder> {

    final ApptimizeService service;

    /**
     * Instantiates a new Service binder loader.
     *
     * @param service the service
     */
    ServiceBinderLoader(final ApptimizeService service) {
        this.service = service;
    }

    @Override
    public IBinder load() {
        return service.messenger.getBinder();
    }

}
