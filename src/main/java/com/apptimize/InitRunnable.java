/*
 * Captures everything SDK setup needs as final fields. When run, it wraps itself in a SetupTask
 * handed to MainThreadExecutor.execute, so the SetupTask receives this object as the carrier of
 * those values.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;

final class InitRunnable extends BaseTask
{
    final Context context;
    final String appKey;
    final Properties configurableProperties;
    final String guid;
    final DeveloperModeChecker developerModeChecker;
    final SdkParametersManager sdkParametersManager;
    final ApptimizeOptions options;
    final ApiClient apiClient;

    InitRunnable(String appKey, final Context context, Properties configurableProperties, ApptimizeOptions options, ApiClient apiClient, String guid, SdkParametersManager sdkParametersManager, DeveloperModeChecker developerModeChecker)
    {
        this.appKey = appKey;
        this.context = context;
        this.configurableProperties = configurableProperties;
        this.options = options;
        this.apiClient = apiClient;
        this.guid = guid;
        this.sdkParametersManager = sdkParametersManager;
        this.developerModeChecker = developerModeChecker;
    }

    @Override
    public void run()
    {
        // Run does no setup work itself; it only hands the work on, so constructing and running
        // this task has no other effect.
        MainThreadExecutor.execute(new SetupTask(this));
    }
}
