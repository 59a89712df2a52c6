/*
 * Defers a refresh of an adapter view binding; the registry reference is stored, but run only
 * calls the binding's refresh.
 */
package com.apptimize;

class AdapterViewRefreshRunnable extends BaseTask {
    final AdapterViewBinding binding;
    final AdapterListenerRegistry registry;

    AdapterViewRefreshRunnable(AdapterListenerRegistry registry, AdapterViewBinding binding) {
        this.registry = registry;
        this.binding = binding;
    }

    @Override
    public void run() {
        this.binding.refresh();
    }
}
