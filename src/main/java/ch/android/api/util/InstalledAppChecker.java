/*
 * Answers which packages are installed, using the PackageManager of the activity stored by init.
 * init must run before any query, since every query reads sActivity. Each query fetches a fresh
 * list of installed applications and walks it.
 */
package ch.android.api.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import java.util.Iterator;
import java.util.List;

public class InstalledAppChecker {
    private static Activity sActivity;

    private InstalledAppChecker() {
    }

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static String toStringIntalledApps() {
        List<ApplicationInfo> appList = sActivity.getPackageManager().getInstalledApplications(0);
        Iterator<ApplicationInfo> iterator = appList.iterator();
        StringBuffer buffer = new StringBuffer();
        while (iterator.hasNext()) {
            buffer.append(iterator.next().packageName);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * Returns true as soon as one installed package matches any name in the array, and false for
     * an empty array or when nothing matches.
     */
    public static boolean isExistAtLeastOne(String[] appPackageNames) {
        boolean isExist = false;

        List<ApplicationInfo> appList = sActivity.getPackageManager().getInstalledApplications(0);
        Iterator<ApplicationInfo> iterator = appList.iterator();

        while (iterator.hasNext()) {
            ApplicationInfo appInfo = iterator.next();
            if (isExist(appInfo, appPackageNames)) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * Each matching package is followed by the system line separator, so a non-empty result ends
     * with one; the installed name is written, not the caller's spelling of it.
     */
    public static String toStringExistedPackageNames(String[] appPackageNames) {
        List<ApplicationInfo> appList = sActivity.getPackageManager().getInstalledApplications(0);
        Iterator<ApplicationInfo> iterator = appList.iterator();
        StringBuffer sb = new StringBuffer();
        while (iterator.hasNext()) {
            ApplicationInfo appInfo = iterator.next();
            if (isExist(appInfo, appPackageNames)) {
                sb.append(appInfo.packageName);
                sb.append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }

    /**
     * Names compare ignoring case, so com.Example.App matches com.example.app.
     */
    private static boolean isExist(ApplicationInfo appInfo, String[] appPackageNames) {
        boolean found = false;
        String appName = appInfo.packageName;
        for (String name : appPackageNames) {
            if (appName.equalsIgnoreCase(name)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
