/*
 * Resets the SDK's cached results and current state, then optionally rebuilds the whole client
 * from the saved setup parameters. The rebuild creates the device state, client settings, API
 * client and SDK parameters manager, and passes them to completeSetup. Setup failures are logged,
 * not thrown.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Properties;

class ReinitializeTask extends BaseTask {
    /**
     * Error message used when the rebuild throws SetupException. It is built in the static block.
     */
    private static final String logMessage;
    /**
     * Supplies the setupAgain flag, which decides whether a rebuild happens.
     */
    final private SetupAgainTask setupAgainTask;

    static {
        // Builds the message at class load. Each character of the literal is XORed with a key
        // picked by index modulo 5, and the result is interned.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int remaining = length;
        char[] buffer = chars;
        int state;
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] current = buffer;
                int position = index;
                while (true) {
                    char c = current[position];
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 120;
                            break;
                        case 1:
                            key = 53;
                            break;
                        case 2:
                            key = 76;
                            break;
                        case 3:
                            key = 58;
                            break;
                        default:
                            key = 48;
                            break;
                    }
                    current[position] = (char) (c ^ key);
                    index++;
                    if ((remaining = remaining) != 0) {
                        break;
                    }
                    current = buffer;
                    position = remaining;
                }
                state = 1;
                continue;
            }
            if ((remaining = remaining) <= index) {
                String decoded = new String(buffer).intern();
                int position = remaining;
                logMessage = decoded;
                break;
            }
            state = 0;
        }
    }

    ReinitializeTask(SetupAgainTask setupAgainTask) {
        this.setupAgainTask = setupAgainTask;
    }

    @Override
    public void run() {
        // The reset happens first and always, so stale results are dropped even when there are no
        // setup parameters to rebuild from.
        Apptimize.cachedResults = new HashMap<>();
        Apptimize.currentState = null;

        // With no saved parameters, the task ends after the reset, and no setup runs.
        if (Apptimize.setupParams == null) {
            return;
        }

        Context context = Apptimize.setupParams.getContext();
        String appKey = Apptimize.setupParams.getAppKey();
        // Parameters are initialized even when setupAgain is false, so this step does not depend
        // on the rebuild.
        Apptimize.setupParams.initialize();

        if (setupAgainTask.setupAgain) {
            try {
                Properties configurableProperties = Apptimize.setupParams.getProperties();
                // The device ID is computed from the context and SDK context, and the same value
                // is passed to both initDeviceState and completeSetup.
                String bestGuessDeviceId = AppEnvironment.getDeviceId(context, Apptimize.sdkContext);
                DeveloperModeChecker developerModeChecker = new DeveloperModeChecker(Apptimize.setupParams.isEnabled());
                // Device state is initialized before the client settings and API client are built.
                Apptimize.initDeviceState(context, bestGuessDeviceId, developerModeChecker.check());
                ClientSettings clientSettings = Apptimize.createClientSettings(configurableProperties);
                ConnectionConfig connectionConfig = new ConnectionConfig(AppEnvironment.getDeviceModelName(), AppEnvironment.getSdkVersion());
                // Each rebuild creates a new SecureRandom along with the client, using the shared
                // SDK context and request handler.
                ApiClient apiClient = new ApiClient(clientSettings, new SecureRandom(), connectionConfig, appKey, Apptimize.sdkContext, Apptimize.requestHandler);
                SdkParametersManager sdkParametersManager = new SdkParametersManager(Apptimize.sdkContext, ApptimizeRuntime.readAliasKey(configurableProperties));

                Apptimize.completeSetup(context, appKey, bestGuessDeviceId, apiClient, developerModeChecker, Apptimize.setupParams.getOptions(), configurableProperties, sdkParametersManager);
            } catch (SetupException e) {
                // Setup errors are logged with their stack trace and swallowed. Cached results and
                // state stay cleared after a failure.
                Log.e(Apptimize.logTag, logMessage, e);
            }
        }
    }
}
