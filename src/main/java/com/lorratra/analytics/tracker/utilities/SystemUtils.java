package com.lorratra.analytics.tracker.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;

public class SystemUtils {

    /**
     * The battery level from the sticky battery broadcast, or -1 when there is none.
     */
    public static int getBatteryPercentage(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * Bytes of the internal storage.
     */
    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * The processor's name from /proc/cpuinfo; ARM kernels call it Hardware, x86 ones model name.
     */
    public static String getCPUModel() {
        return cpuInfo("Hardware", "model name", "Processor");
    }

    public static String getCPUMake() {
        return cpuInfo("vendor_id", "CPU implementer");
    }

    /**
     * The value of the first line of /proc/cpuinfo that has one of the keys, or "" when none has.
     */
    private static String cpuInfo(String... keys) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim();
                for (String wanted : keys) {
                    if (key.equals(wanted)) return line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
