/*
 * Events the camera service reports: a decoded barcode with its format, a finished photo, or a
 * missing camera permission.
 */
package de.obvolor.letmepass.hardwareservices.cameraservice;

import android.graphics.Bitmap;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;

public interface CameraServiceCallback {

    void onValidBarcode(String rawValue, EBarcodeFormat barcodeFormat);
    void onPhotoTaken(Bitmap bitmap);
    void onMissingCameraPermission();
}
