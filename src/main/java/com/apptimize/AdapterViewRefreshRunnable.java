package com.apptimize;

class AdapterViewRefreshRunnable extends BaseTask {
    final AdapterViewBinding adapterViewNode;
    final AdapterListenerRegistry controller;

    AdapterViewRefreshRunnable(AdapterListenerRegistry adapterViewController, AdapterViewBinding adapterViewBinding) {
        this.controller = adapterViewController;
        this.adapterViewNode = adapterViewBinding;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
