/*
 * Events the camera view model reports to its fragment: missing permission, decoded barcodes with
 * a link flag, and captured photos.
 */
package de.obvolor.letmepass.ui.camera;

import android.graphics.Bitmap;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;

public interface CameraViewModelCallback {
    void onMissingCameraPermission();
    void onValidBarcode(String data, EBarcodeFormat format, boolean usedLink);
    void onPhotoTaken(Bitmap image);
}
