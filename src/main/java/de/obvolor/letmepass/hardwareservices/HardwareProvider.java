/*
 * Lazily creates and hands out the app's hardware services, the camera/QR service and the beacon
 * scanner, from one process-wide instance. Each service is built on its first request and then
 * reused.
 */
package de.obvolor.letmepass.hardwareservices;

import android.app.Activity;

import de.obvolor.letmepass.hardwareservices.beaconservice.BeaconService;
import de.obvolor.letmepass.hardwareservices.beaconservice.IBeaconService;
import de.obvolor.letmepass.hardwareservices.cameraservice.CameraService;
import de.obvolor.letmepass.hardwareservices.cameraservice.ICameraService;

public class HardwareProvider {

    private ICameraService qrService;
    private IBeaconService beaconService;

    private static HardwareProvider _instance = null;

    private HardwareProvider() { }

    /**
     * The instance is created on the first call and returned unchanged afterwards.
     */
    public static HardwareProvider getInstance() {
        if (_instance == null)
            _instance = new HardwareProvider();

        return _instance;
    }

    /**
     * The activity is only used when the service does not exist yet. Later calls return the
     * already-built scanner whatever activity they pass.
     */
    public IBeaconService getBeaconService(Activity activity) {
        if (beaconService == null)
            beaconService = new BeaconService(activity);

        return beaconService;
    }

    public ICameraService getQrCodeService() {
        if (qrService == null)
            qrService = new CameraService();

        return qrService;
    }

}
