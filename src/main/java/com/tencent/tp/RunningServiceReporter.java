/*
 * Reports the class name of each running service through RootkitManager, between begin and end
 * markers, with collection gated by a static three-step state. Failures while listing are
 * swallowed so the end marker is still sent.
 */
package com.tencent.tp;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class RunningServiceReporter {

    /**
     * Shared by all callers; no branch leaves COLLECT_GET, so every call after it collects.
     */
    private static State state = State.RUNTIME_GET;

    // Collects on the first call and on every call after the second; the second call only advances the state.
    public static void collect(Context context) {

        if (state == State.RUNTIME_GET) {
            state = State.COLLECT_NOT_GET;
        } else if (state == State.COLLECT_NOT_GET) {
            state = State.COLLECT_GET;
            return;
        }

        RootkitManager.report("r_s_beg");

        try {
            logRunningServices(context);
        } catch (Throwable th) {
        }

        RootkitManager.report("r_s_end");
    }

    private static void logRunningServices(Context context) {
        List<ActivityManager.RunningServiceInfo> runningServices = DeviceInfo.getInstance().getRunningServices(context);
        // A null list sends no service entries, but collect still reports r_s_end.
        if (runningServices == null) {
            return;
        }

        for (ActivityManager.RunningServiceInfo runningService : runningServices) {
            RootkitManager.report("r_service_name" + ":" + runningService.service.getClassName());
        }
    }

    private enum State {
        RUNTIME_GET,
        COLLECT_NOT_GET,
        COLLECT_GET
    }

}
