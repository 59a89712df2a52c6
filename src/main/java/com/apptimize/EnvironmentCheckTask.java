package com.apptimize;

class EnvironmentCheckTask extends BaseTask {
    final ComponentHolder componentHolder;
    final SdkServices env;

    EnvironmentCheckTask(ComponentHolder componentHolder, SdkServices env) {
        this.componentHolder = componentHolder;
        this.env = env;
    }

    @Override
    public void run() {
        if (!env.getState().isReady()) {
            return;
        }

        if (componentHolder.diskCache != null) {
            componentHolder.diskCache.update();
        }
    }
}
