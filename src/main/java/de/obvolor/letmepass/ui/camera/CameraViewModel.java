/*
 * Connects a camera fragment to the shared camera service from the hardware provider. It registers
 * itself as the service callback on construction, starts either the scanner or the plain camera on
 * request, and relays permission, barcode and photo events to the fragment's callback. Barcodes
 * that contain the website link prefix are cut down to the part after it and flagged as links.
 */
package de.obvolor.letmepass.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.Preview;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.hardwareservices.HardwareProvider;
import de.obvolor.letmepass.hardwareservices.cameraservice.CameraServiceCallback;
import de.obvolor.letmepass.hardwareservices.cameraservice.ICameraService;

import java.util.concurrent.Executors;

public class CameraViewModel extends ViewModel implements CameraServiceCallback {

    private Context _context;
    private ICameraService _qrService;
    private CameraViewModelCallback _callback;
    private IDataServiceManager _dataManager;


    /**
     * Permission and barcode events check the callback for null and are dropped when none was
     * given.
     */
    public CameraViewModel(Context context, CameraViewModelCallback callback) {
        this._context = context;
        _qrService = HardwareProvider.getInstance().getQrCodeService();
        _dataManager = DataServiceProvider.Instance().getDataServiceManager(_context);
        _qrService.registerCallback(this);
        _callback = callback;
    }

    /**
     * asScanner true starts the scanner, false the plain camera.
     */
    void startCamera(Preview.SurfaceProvider provider, Fragment fragment, boolean asScanner) {
        if(asScanner)
            _qrService.startScanner(provider,fragment);
        else
            _qrService.startCamera(provider, fragment);
    }

    @Override
    public void onMissingCameraPermission() {
        if (_callback != null)
            _callback.onMissingCameraPermission();
    }

    @Override
    public void onValidBarcode(String data, EBarcodeFormat format) {
        // NOTE: We do special handling for usecase when camera view is used for scanning and
        // the scanned URI is a direct link to our website

        if (_callback != null) {
                // With a limit of 2, the split happens only at the first occurrence of the prefix.
                // A code made of any text, then the prefix, then ABC, reaches the callback as ABC
                // with usedLink true. A code without the prefix gives one part and is passed
                // unchanged with usedLink false.
                String[] dataPart = data.split("venue-links.example/qr/", 2);
                if (dataPart.length == 2)
                    _callback.onValidBarcode(dataPart[1], format, true);
                else
                    _callback.onValidBarcode(data, format, false);
        }
    }

    @Override
    public void onPhotoTaken(Bitmap image) {
        _callback.onPhotoTaken(image);
    }

    public void requestPhoto() {
        // A new single-thread executor is created for each photo request and handed to the
        // service.
        _qrService.requestPhoto(Executors.newSingleThreadExecutor());
    }
}
