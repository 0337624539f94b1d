/*
 * Checks and requests location, Bluetooth, notification and foreground-service permissions. The
 * context is static and is replaced on every getInstance call, so each method uses whatever
 * context was passed last, and the request methods cast it to Activity. Location requests first
 * show an explanatory dialog and ask for the permissions from the dialog's click listener, while
 * the Bluetooth and foreground-service requests ask at once. Results reach the activity's
 * onRequestPermissionsResult under request code 9, 10 or 12.
 */
package app.sybetia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import app.card.EnvConfig;
import app.dialog.DialogHelper;
import com.brimerix.sybeTia.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public static PermissionHelper instance = null;
    /**
     * Replaces the shared context even when the instance already exists, so a call from another
     * screen sends all later requests there.
     */
    public static PermissionHelper getInstance(Context ctx) {
        context = ctx;
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * Appends the permission and returns whether the system would show a rationale for it; context
     * must be an Activity.
     */
    public final boolean addPermission(List<String> permissionsList, String permission) {
        permissionsList.add(permission);
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, permission);
    }

    /**
     * A grant of either fine or coarse location counts; a null context reports false.
     */
    public boolean hasLocationPermission() {
        if(context != null)
            return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        return false;
    }

    /**
     * Explains the need first, then sends the actual request from the dialog's click listener
     * under request code 10.
     */
    public void requestLocationPermissions() {
        try {
            String str = context.getResources().getString(R.string.etc_need_location);
            DialogHelper.getInstance().showMessage(context, str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Fine and coarse are requested together; from Android 12 on, this lets the
                    // system offer either precise or approximate access.
                    List<String> permissionsList = new ArrayList<>();
                    boolean isShowFineLocation = addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean isShowCoarseLocation = addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
                    String[] values = new String[permissionsList.size()];
                    permissionsList.toArray(values);
                    ((Activity) context).requestPermissions(values, 10);
                }
            });
        } catch (Exception e) {
            // Only exceptions raised while building the dialog are caught here, because the click
            // listener runs later.
            e.printStackTrace();
        }
    }

    /**
     * Android 12 and later split Bluetooth into the runtime permissions scan, advertise and
     * connect, and all three are required; older versions check the install-time BLUETOOTH and
     * BLUETOOTH_ADMIN.
     */
    public boolean hasBluetoothPermissions() {
        if(context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            return context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        if(context != null)
            return context.checkSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;

        return false;
    }

    /**
     * Asks at once under request code 12 for the same set that hasBluetoothPermissions checks.
     */
    public void requestBluetoothPermissions() {
        try {
            List<String> permissionsList = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionsList.add(Manifest.permission.BLUETOOTH_SCAN);
                boolean isShowScan = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.BLUETOOTH_SCAN);

                permissionsList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                boolean isShowAdvertise = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.BLUETOOTH_ADVERTISE);

                permissionsList.add(Manifest.permission.BLUETOOTH_CONNECT);
                boolean isShowConnect = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.BLUETOOTH_CONNECT);
            } else {
                permissionsList.add(Manifest.permission.BLUETOOTH);
                boolean isShowBt = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.BLUETOOTH);

                permissionsList.add(Manifest.permission.BLUETOOTH_ADMIN);
                boolean isShowBtAdmin = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.BLUETOOTH_ADMIN);
            }
            String[] values = new String[permissionsList.size()];
            permissionsList.toArray(values);
            ((Activity) context).requestPermissions(values, 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestForegroundServicePermissions() {
        try {
            List<String> permissionsList = new ArrayList<>();

            // On API 33 a release build asks for FOREGROUND_SERVICE and POST_NOTIFICATIONS; on API
            // 28 a dev build asks for FOREGROUND_SERVICE plus both storage permissions; below API
            // 28 a release build passes an empty array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                permissionsList.add(Manifest.permission.FOREGROUND_SERVICE);
                boolean isShowSvc = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.FOREGROUND_SERVICE);
            }

            // POST_NOTIFICATIONS exists only from Android 13.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionsList.add(Manifest.permission.POST_NOTIFICATIONS);
                boolean isShowNoti = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.POST_NOTIFICATIONS);
            }
            // Storage access is requested only in dev builds.
            if(EnvConfig.isDev){
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                boolean isShowRead = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.READ_EXTERNAL_STORAGE);

                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean isShowWrite = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            String[] values = new String[permissionsList.size()];
            permissionsList.toArray(values);

            ((Activity) context).requestPermissions(values, 9);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background location is a separate permission from Android 10; on earlier versions,
     * foreground location is what this checks.
     */
    public void requestBackgroundLocation() {
        try {
            boolean hasPermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hasPermission = context != null &&
                        context.checkSelfPermission(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            } else {
                hasPermission = hasLocationPermission();
            }
            if (!hasPermission) {
                String str = context.getResources().getString(R.string.background_location_permission_not_set);
                DialogHelper.getInstance().showMessage(context, str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        List<String> permissionsList = new ArrayList<>();
                        // From Android 11, background location must be requested on its own after
                        // foreground location is granted, so that case asks only for it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasLocationPermission()) {
                            boolean isShowBg = addPermission(permissionsList, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        } else {
                            boolean isShowFine = addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
                            boolean isShowCoarse = addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
                            // Only Android 10 bundles background location with fine and coarse. On
                            // API 30 with nothing granted, this asks for fine and coarse, and a
                            // second call is needed for background; on API 29 it asks for all
                            // three.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                boolean isShowBg = addPermission(permissionsList, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            }
                        }

                        String[] values = new String[permissionsList.size()];
                        permissionsList.toArray(values);

                        ((Activity) context).requestPermissions(values, 10);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all instance methods and replaced by getInstance; it is null until getInstance is
     * first called.
     */
    public static Context context;

}
