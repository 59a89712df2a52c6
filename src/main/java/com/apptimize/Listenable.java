package com.apptimize;

/**
 * Something that reports session changes to its listeners.
 */
public interface Listenable {
    void addListener(SessionListener listener);

    void addListenerBinding(ListenerBinding binding);
}
