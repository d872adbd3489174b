/*
 * Reports whether location can be used: one method checks the system location provider setting,
 * the other checks the runtime permission.
 */
package de.obvolor.letmepass.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class PermissionChecker {

    public static boolean checkForLocationServices(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts, so a device with network location alone gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public static boolean checkForLocationPermission(final Context context) {
        // Only the coarse permission is checked; Context.checkSelfPermission exists from API level
        // 23.
        return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
