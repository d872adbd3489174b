package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;

import de.obvolor.letmepass.ui.camera.CameraFragment;
import de.obvolor.letmepass.ui.camera.CameraViewModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the stand-in device can't produce itself (HostApplication): the user's answer to a
 * permission dialog, a barcode or photo from the camera, a beacon nearby, a shake. Handed in by the
 * start (AppStart) and the tests alike.
 */
public final class Device {

    private Device() { }

    /**
     * The user's answer to the app's last permission request.
     */
    public static void answerPermissionRequest(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("no permission request");
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /**
     * Where the device's camera delivers barcodes and photos: the CameraServiceCallback that the
     * open camera screen's CameraViewModel registered.
     */
    public static CameraViewModel camera(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CameraFragment) {
                return ViewModelProviders.of(fragment).get(CameraViewModel.class);
            }
        }
        throw new IllegalStateException("no camera screen open");
    }

    /**
     * A beacon nearby at the address, advertising its complete local name (type 0x09), reported to
     * the running scans.
     */
    public static void beacon(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        List<ScanCallback> scans = new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
        if (scans.isEmpty()) {
            throw new IllegalStateException("no Bluetooth scan running");
        }
        byte[] record = ((char) (name.length() + 1) + "\u0009" + name).getBytes(StandardCharsets.US_ASCII);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        for (ScanCallback scan : scans) {
            scan.onBatchScanResults(List.of(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0)));
        }
    }

    /**
     * 0.44 s of strong acceleration.
     */
    public static void shake(Context context) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        long start = SystemClock.elapsedRealtimeNanos();
        for (int i = 0; i < 12; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{20, 20, 20}).setTimestamp(start + i * 40_000_000L).build());
        }
    }
}
