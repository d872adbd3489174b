package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.core.content.FileProvider;
import androidx.room.RoomDatabase;

import com.google.firebase.FirebaseApp;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSensor;

import de.obvolor.letmepass.dataservices.database.LetMePassDatabase;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.hardwareservices.HardwareProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The device's part of a process start, which Robolectric leaves out. Named in
 * robolectric.properties, so the tests and the start (AppStart) run behind it alike:
 * - a new process starts without the app's and the libraries' process-wide instances and caches,
 *   but Robolectric runs every test in the same process, so they are cleared;
 * - the "AndroidKeyStore" provider (AndroidKeyStoreProvider);
 * - the device has a back camera, and the camera permission stays ungranted, so CameraX is never
 *   bound: a barcode or photo enters where the device would deliver it (CameraServiceCallback);
 * - the device has an accelerometer, for the shake detection;
 * - the content providers of the merged manifest (Firebase, ML Kit, lifecycle, FileProvider) are
 *   created and registered, as Android does before Application.onCreate.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        restartApp();
        _clearStatics(MlKitContext.class);
        _clearStatics(FileProvider.class);
        FirebaseApp.clearInstancesForTest();

        AndroidKeyStoreProvider.install();
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf((SensorManager) getSystemService(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * As a new process: the app's process-wide instances (services, database, hardware) start empty.
     */
    public static void restartApp() {
        for (Class<?> owner : new Class<?>[]{LetMePassDatabase.class, DataServiceProvider.class, HardwareProvider.class}) {
            _clearStatics(owner);
        }
    }

    /**
     * Empties the static instance fields of a class (final ones when they are AtomicReferences,
     * caches when they are maps); an open database is closed first.
     */
    private static void _clearStatics(Class<?> owner) {
        try {
            for (Field field : owner.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || field.getType().isPrimitive() || field.getType() == String.class) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof AtomicReference) {
                    ((AtomicReference<?>) value).set(null);
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(modifiers)) {
                    if (value instanceof RoomDatabase) {
                        ((RoomDatabase) value).close();
                    }
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
