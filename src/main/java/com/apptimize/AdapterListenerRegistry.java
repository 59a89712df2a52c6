/*
 * Attaches one data-set observer to the adapter of each bound AdapterView; on each data change it
 * posts a refresh of the binding to the view's thread.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches the adapters of bound AdapterViews and refreshes their bindings when the data changes.
 */
class AdapterListenerRegistry {
    /**
     * Weak keys let dropped adapters be collected; a key that is already present means an observer
     * is attached, so register returns early.
     */
    private final Map<Adapter, Boolean> observed = new WeakHashMap<Adapter, Boolean>();

    // The arguments are unused.
    AdapterListenerRegistry(ViewBindingFactory factory, SdkServices session) {
    }

    synchronized void register(final AdapterView<?> view, final AdapterViewBinding binding) {
        Adapter adapter = view.getAdapter();
        if (adapter == null || observed.containsKey(adapter)) {
            return;
        }
        observed.put(adapter, Boolean.TRUE);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                view.post(new AdapterViewRefreshRunnable(AdapterListenerRegistry.this, binding));
            }
        });
    }
}
