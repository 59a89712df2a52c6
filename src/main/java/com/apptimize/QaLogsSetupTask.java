/*
 * Finishes SDK setup in a fixed order. QA logging is set up when the SDK is set up or the flow
 * flag is set. After that, the code marks the bootstrap ready, attaches the controller to the
 * core, installs the crash handler, reports an error if no handler is installed, and notifies the
 * controller. It then replaces any existing activity tracker. If a new tracker is created, the
 * view-layer helpers are built on it and the startup sequence runs.
 */
package com.apptimize;

class QaLogsSetupTask extends BaseTask
{
    private static final String[] qaLogMessages =
            {
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode(""),
                    decode("")
            };
    /**
     * Supplies the context, through its timedInitTask, for the log and crash file paths, the crash
     * handler and tracker creation.
     */
    final DeferredInitTask deferredInitTask;
    final boolean enableQaLogs;

    QaLogsSetupTask(DeferredInitTask deferredInitTask, boolean enableQaLogs)
    {
        this.deferredInitTask = deferredInitTask;
        this.enableQaLogs = enableQaLogs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run()
    {
        // Read once so that both checks below use the same value.
        boolean flowFlag = Apptimize.flowFlag;
        boolean setUp = Apptimize.isSetUp();

        if (!setUp)
        {
            DebugLog.print(qaLogMessages[0]);
            ApptimizeLogger.logWarningForced(Apptimize.logTag, qaLogMessages[2]);
        }
        // with the flow flag set, the QA logging setup is attempted even after the warning above
        if (setUp || flowFlag)
        {
            // This is a short-circuit: when writeMarker returns false, initQaLogging is never
            // called and the failure branch runs.
            if (!Apptimize.controller.writeMarker(qaLogMessages[5]) || !SdkBootstrap.initQaLogging(deferredInitTask.timedInitTask.context, Apptimize.core, enableQaLogs, Apptimize.controller.getCrashFilePath(deferredInitTask.timedInitTask.context), Apptimize.controller.getLogFilePath(deferredInitTask.timedInitTask.context)))
            {
                DebugLog.print(qaLogMessages[4]);
                ApptimizeLogger.logWarningForced(Apptimize.logTag, qaLogMessages[1]);
                // With the flow flag set, the failure branch also prints the message that the
                // success branch prints.
                if (flowFlag)
                {
                    DebugLog.print(qaLogMessages[3]);
                }
            }
            else
            {
                DebugLog.print(qaLogMessages[3]);
            }
        }

        // This runs whether or not QA logging was set up, including when the SDK was not set up
        // and the flow flag is clear.
        SdkBootstrap.markReady();
        // Requires Apptimize.controller to be non-null here, because it is dereferenced without a
        // check.
        Apptimize.controller.attach(Apptimize.core);
        SdkBootstrap.installCrashHandler(Apptimize.core, deferredInitTask.timedInitTask.context, Apptimize.controller.getCrashFilePath(deferredInitTask.timedInitTask.context), Apptimize.controller.getLogFilePath(deferredInitTask.timedInitTask.context));

        // Checked after installCrashHandler, so a failed install is reported as
        // BOOTSTRAP_NOT_LOADED once per run.
        if (!SdkBootstrap.isCrashHandlerInstalled())
        {
            Apptimize.core.getErrorReporter().report(ErrorCode.BOOTSTRAP_NOT_LOADED);
        }

        Apptimize.controller.onSetupComplete();

        if (Apptimize.activityTracker != null) {
            Apptimize.activityTracker.unregister();   // a set-up-again SDK leaves no former tracker on the app's views
        }
        Apptimize.activityTracker = ActivityLifecycleTracker.create(deferredInitTask.timedInitTask.context);
        // When create returns null, activityTracker is left null and nothing below is rebuilt, so
        // actionRunner and the other helpers keep their previous values.
        if (Apptimize.activityTracker != null)
        {
            Apptimize.actionRunner = new ActionRunner(Apptimize.activityTracker, Apptimize.core);
            if (Apptimize.runtime != null)
            {
                Apptimize.runtime.getService().applyStyles();   // the variants enrolled before the view layer started
            }
            Apptimize.foregroundTracker = new ForegroundTracker(Apptimize.activityTracker, Apptimize.core);
            // The tracker comes from the action runner just built, so the binder shares that
            // runner's factory and scheduler.
            ActivityTracker tracker = Apptimize.actionRunner.getTracker();
            Apptimize.analyticsCapture = new AnalyticsCapture(MethodHookManager.getDefault(), new ViewBinder(tracker.getFactory(), tracker.getScheduler()));
            // Called directly rather than queued, so the startup sequence finishes on this thread
            // before the editor link is attached.
            new StartupSequenceTask(Apptimize.analyticsCapture).run();
            Apptimize.attachEditorLink();
        }
    }
}
