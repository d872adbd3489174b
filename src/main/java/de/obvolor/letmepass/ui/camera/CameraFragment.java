/*
 * Hosts a camera preview that runs either as a barcode scanner or as a photo camera, depending on
 * which factory method created it. In onActivityCreated it builds a CameraViewModel with itself as
 * callback and starts the camera on the preview surface. The view model reports back a missing
 * permission, decoded barcodes and captured photos. A missing permission triggers a runtime
 * request: a grant restarts the camera and a denial navigates back. In scanner mode the
 * ScannerCallback decides whether to leave after a code; in camera mode the capture button freezes
 * the preview and PhotoCallback receives the image.
 */
package de.obvolor.letmepass.ui.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;

public class CameraFragment extends Fragment implements CameraViewModelCallback {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the camera
     * permission request.
     */
    final private static int REQUEST_CAMERA_PERMISSION = 7777;

    final private IViewManager _viewManager;

    private CameraViewModel _viewModel;
    /**
     * Only one of these two callbacks is set: getScanner supplies the scanner callback, getCamera
     * the photo callback.
     */
    final private ScannerCallback _scannerCallback;
    final private PhotoCallback _photoCallback;

    public static CameraFragment getScanner(IViewManager manager, ScannerCallback scannerCallback) {
        return new CameraFragment(manager, scannerCallback, null);
    }

    public static CameraFragment getCamera(IViewManager manager, PhotoCallback photoCallback) {
        return new CameraFragment(manager, null, photoCallback);
    }

    private CameraFragment(IViewManager manager, ScannerCallback scannerCallback, PhotoCallback photoCallback) {
        this._viewManager = manager;
        _scannerCallback = scannerCallback;
        _photoCallback = photoCallback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_fragment, container, false);

        Button takePhotoBtn = view.findViewById(R.id.btn_take_photo);
        // The capture button is shown only in camera mode; in scanner mode it is removed from the
        // layout.
        if (_photoCallback != null) {
            takePhotoBtn.setVisibility(View.VISIBLE);
            takePhotoBtn.setOnClickListener(this::_onCaptureBtnClicked);
        } else {
            takePhotoBtn.setVisibility(View.GONE);
        }

        View exitBtn = view.findViewById(R.id.btn_exit);
        exitBtn.setOnClickListener(v -> _viewManager.goBack());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _viewModel = ViewModelProviders.of(this, new ViewModelFactory(getActivity(), this)).get(CameraViewModel.class);
        PreviewView mPreviewView = getView().findViewById(R.id.pv_scanner);
        // Scanner mode is chosen when a scanner callback exists, so a fragment from getScanner
        // starts the barcode scanner and one from getCamera the plain camera.
        _viewModel.startCamera(mPreviewView.getSurfaceProvider(), this, _scannerCallback != null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result array, which Android delivers when the request is interrupted,
            // counts as a denial and leads back.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                PreviewView mPreviewView = getView().findViewById(R.id.pv_scanner);
                _viewModel.startCamera(mPreviewView.getSurfaceProvider(), this,  _scannerCallback != null);
            } else {
                _viewManager.goBack();
            }
        }
    }

    @Override
    public void onMissingCameraPermission() {
        final String[] neededPermissions = {Manifest.permission.CAMERA};
        requestPermissions(neededPermissions, REQUEST_CAMERA_PERMISSION);
    }

    @Override
    public void onValidBarcode(String data, EBarcodeFormat format, boolean usedLink) {
        if (_scannerCallback != null) {
            // The scanner callback's return value decides whether to close; returning false keeps
            // scanning for more codes.
            if(_scannerCallback.closeOnQrCode(data,format, usedLink)) {
                _viewManager.goBack();
            }
        }
    }

    @Override
    public void onPhotoTaken(Bitmap image) {
        // Navigation back happens before the image is handed over.
        _viewManager.goBack();
        _photoCallback.photoCaptured(image);
    }

    private void _onCaptureBtnClicked(View v) {
        // The photo is requested first; then the current preview frame is shown in a separate
        // image view so the screen looks frozen while the capture completes.
        _viewModel.requestPhoto();
        final PreviewView mPreviewView = getView().findViewById(R.id.pv_scanner);
        final ImageView freezeView = getView().findViewById(R.id.pv_scanner_freeze);
        freezeView.setImageBitmap(mPreviewView.getBitmap());
        freezeView.setVisibility(View.VISIBLE);
    }


    /**
     * Receives the captured image in camera mode.
     */
    public interface PhotoCallback{
        void photoCaptured (Bitmap image);
    }

    /**
     * Receives each valid barcode in scanner mode and returns true when the scanner should close.
     */
    public interface ScannerCallback{
        boolean closeOnQrCode(String data, EBarcodeFormat format, boolean usedLink);
    }
}
