package com.apptimize;

/**
 * Runs the setup on the SDK thread with what InitRunnable collected.
 */
final class SetupTask extends BaseTask {
    final InitRunnable initRunnable;

    SetupTask(InitRunnable initRunnable) {
        this.initRunnable = initRunnable;
    }

    @Override
    public void run() {
        InitRunnable r = initRunnable;
        Apptimize.completeSetup(r.context, r.appKey, r.guid, r.apiClient, r.developerModeChecker, r.options,
                r.configurableProperties, r.sdkParametersManager);
    }
}
