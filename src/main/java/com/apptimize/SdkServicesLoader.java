package com.apptimize;

/**
 * Loads the SDK's shared services.
 */
final class SdkServicesLoader extends NamedValueLoader<SdkServices> {

    /**
     * Creates the SDK's shared services and registers them.
     *
     * @return the shared services
     */
    @Override
    public SdkServices load() {

        Clock clock = new Clock();
        Storage storage = new Storage();
        EventSink eventSink = new EventSink(clock);

        SdkServices services = new SdkServices(clock, storage, eventSink);

        SessionRegistry.register(services);

        return services;
    }
}
