/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.utils.PerformanceMonitoring, which no registry serves. */
package cn.rongcloud.rtc.utils;

import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU use in percent, measured between two countCpuData() calls. Below Android O it reads
 * /proc/stat: app = this process's share of all CPU time, proc = busy share of all CPU time.
 * From O on /proc/stat is closed to apps, so only cpu = this process's CPU time per wall time
 * and core is given. A value that could not be measured is -1.
 */
public class PerformanceMonitoring {

    private static final long MS_PER_TICK = 10; // USER_HZ is 100 on Android and Linux

    private final int pid;
    private long lastProcTicks = -1;
    private long lastTotalTicks = -1;
    private long lastIdleTicks = -1;
    private long lastWallMs = -1;
    private float cpuRate = -1;
    private float appRate = -1;
    private float procRate = -1;

    public PerformanceMonitoring(int pid) {
        this.pid = pid;
    }

    public boolean isAboveAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public synchronized void countCpuData() {
        long procTicks = readProcTicks();
        long wallMs = SystemClock.elapsedRealtime();
        long[] total = isAboveAndroidO() ? null : readTotalTicks();
        if (procTicks >= 0 && lastProcTicks >= 0 && wallMs > lastWallMs) {
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            cpuRate = (procTicks - lastProcTicks) * MS_PER_TICK * 100f / (wallMs - lastWallMs) / cores;
        }
        if (total != null && lastTotalTicks >= 0 && total[0] > lastTotalTicks) {
            long dTotal = total[0] - lastTotalTicks;
            procRate = (dTotal - (total[1] - lastIdleTicks)) * 100f / dTotal;
            if (procTicks >= 0 && lastProcTicks >= 0) {
                appRate = (procTicks - lastProcTicks) * 100f / dTotal;
            }
        }
        lastProcTicks = procTicks;
        lastWallMs = wallMs;
        if (total != null) {
            lastTotalTicks = total[0];
            lastIdleTicks = total[1];
        }
    }

    public synchronized float getCpuRate() {
        return cpuRate;
    }

    public synchronized float getAppRate() {
        return appRate;
    }

    public synchronized float getProcRate() {
        return procRate;
    }

    /** Forgets the samples (name as the callers spell it). */
    public synchronized void relase() {
        lastProcTicks = lastTotalTicks = lastIdleTicks = lastWallMs = -1;
        cpuRate = appRate = procRate = -1;
    }

    /** utime + stime of the process, from /proc/<pid>/stat; -1 if unreadable. */
    private long readProcTicks() {
        String line = readLine("/proc/" + pid + "/stat");
        if (line == null || line.lastIndexOf(')') < 0) {
            return -1;
        }
        // Fields after the ")" that ends the command name start with field 3 (state).
        String[] f = line.substring(line.lastIndexOf(')') + 2).split(" ");
        try {
            return Long.parseLong(f[11]) + Long.parseLong(f[12]);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** {total, idle + iowait} ticks from the "cpu" line of /proc/stat, or null. */
    private static long[] readTotalTicks() {
        String line = readLine("/proc/stat");
        if (line == null || !line.startsWith("cpu ")) {
            return null;
        }
        String[] f = line.substring(4).trim().split("\\s+");
        try {
            long total = 0;
            for (String value : f) {
                total += Long.parseLong(value);
            }
            return new long[]{total, Long.parseLong(f[3]) + (f.length > 4 ? Long.parseLong(f[4]) : 0)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
