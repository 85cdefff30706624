package io.mellevex.iotool.library.actions;

import android.os.Environment;

import io.mellevex.iotool.library.base.SensorUtils;

public class StoragePaths extends SensorUtils {

    /**
     * Helper for getting an external path to store files
     *
     * @param base The file (or folder) name
     * @return String with device's external storage card path
     */
    public static String resolveExternalPath(String base) {
        // base is appended after "/", so it should be relative. For example, "logs/a.csv" becomes
        // "<storage root>/logs/a.csv".
        return Environment.getExternalStorageDirectory().toString() + "/" + base;
    }
}
