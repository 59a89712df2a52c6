package com.apptimize;

/**
 * The type Config loader.
 */
final class ConfigLoader extends NamedValueLoader<AppConfig2> {

    /**
     * Load app config 2.
     *
     * @return the app config 2
     */
    @Override
    public AppConfig2 load() {

        Clock clock = new Clock();
        Storage storage = new Storage();
        EventSink eventSink = new EventSink(clock);

        AppConfig2 config2 = new AppConfig2(clock, storage, eventSink);

        SessionRegistry.register(config2);

        return config2;
    }
}
