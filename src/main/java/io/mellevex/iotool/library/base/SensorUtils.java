/*
 * Static helpers shared by the device-list activities: window setup, plus lookup of installed
 * sensor services and their properties. scanSensorServices builds the {category, package} table,
 * resolvePackage looks a category up in it, and queryProperties combines both into a
 * content-provider query.
 */
package io.mellevex.iotool.library.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SensorUtils {


    /**
     * Requests a 32-bit RGBA window with dithering; the activities call this from
     * onAttachedToWindow.
     */
    public static void setupWindow(final Activity activity) {
        Window window = activity.getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }

    /**
     * Category "Temp" gives "IoToolSensorServiceTemp".
     */
    public static String getServiceName(String sensorCategory) {
        return Constants.SENSOR_SERVICE_PREFIX + sensorCategory;
    }

    /**
     * Returns the package of the first entry whose category equals sensorCategory exactly, or ""
     * when none matches.
     */
    public static String resolvePackage(Context context, String sensorCategory, String[][] sensorServices) {
        String packageName = "";
        for (String[] service : sensorServices) {
            if (service[0].compareTo(sensorCategory) == 0) {
                packageName = service[1];
                break;
            }
        }
        return packageName;
    }

    /**
     * Returns one {category, package} pair per category of the installed services whose simple
     * class name starts with SENSOR_SERVICE_PREFIX (the first one found wins), sorted
     * case-insensitively.
     */
    public static String[][] scanSensorServices(Context context) {
        ArrayList<String> sensorServices = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_SERVICES);
        for (PackageInfo packageInfo: packageInfoList) {
            ServiceInfo[] serviceInfoList = packageInfo.services;
            if (serviceInfoList != null) {
                for (ServiceInfo serviceInfo: packageInfo.services) {
                    // Keeps the part after the last dot, so "a.b.IoToolSensorServiceTemp" gives
                    // "IoToolSensorServiceTemp" and then the category "Temp".
                    String localServiceName = serviceInfo.name.substring(serviceInfo.name.lastIndexOf(".") + 1);
                    if (localServiceName.startsWith(Constants.SENSOR_SERVICE_PREFIX)) {
                        String sensorCategory = localServiceName.substring(Constants.SENSOR_SERVICE_PREFIX.length());
                        boolean listed = false;
                        for (String service : sensorServices) {
                            // Matching on the category plus SEPARATOR keeps "Temp" from matching
                            // an entry for "TempX"; a later package offering the same category is
                            // ignored.
                            listed = listed || service.startsWith(sensorCategory + Constants.SEPARATOR);
                        }
                        if (!listed) {
                            sensorServices.add(sensorCategory + Constants.SEPARATOR + serviceInfo.packageName);
                        }
                    }
                }
            }
        }
        // Sorting the joined strings orders the result by category.
        Collections.sort(sensorServices, String.CASE_INSENSITIVE_ORDER);
        String result[][] = new String[sensorServices.size()][2];
        for (int i = 0; i < sensorServices.size(); i++) {
            // Entries were built as category + SEPARATOR + package, so the split yields the two
            // columns.
            String[] info = sensorServices.get(i).split(Constants.SEPARATOR);
            result[i][0] = info[0];
            result[i][1] = info[1];
        }
        return result;
    }

    public static Cursor queryProperties(Context context, String sensorCategory, String[][] sensorServices) {
        String packageName = resolvePackage(context, sensorCategory, sensorServices);
        String sensorServiceName = getServiceName(sensorCategory);
        String uriString = "content://" + packageName + "." + sensorServiceName + "Provider/" + Constants.SQL_TABLE_NAME_PROPERTIES;
        Uri uri = Uri.parse(uriString);
        return context.getContentResolver().query(uri, null, null, null, null);
    }

}
