package com.apptimize;

class EnvironmentCheckTask extends BaseTask {
    final ComponentHolder componentHolder;
    final AppConfig2 env;

    EnvironmentCheckTask(ComponentHolder componentHolder, AppConfig2 env) {
        this.componentHolder = componentHolder;
        this.env = env;
    }

    @Override
    public void run() {
        if (!env.getState().isReady()) {
            return;
        }

        if (componentHolder.component != null) {
            componentHolder.component.update();
        }
    }
}
