/* Stand-in for RongCloud's IM SDK type io.rong.common.SystemUtils, which no registry serves. */
package io.rong.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class SystemUtils {

    private SystemUtils() {
    }

    /** Name of this process as the ActivityManager lists it; the package name if not listed. */
    public static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
