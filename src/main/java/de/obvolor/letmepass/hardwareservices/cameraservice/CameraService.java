/*
 * Drives the back camera for two jobs: still photos and live barcode scanning. Each job binds its
 * own CameraX use case, together with a preview, to the fragment's lifecycle through _startCamera.
 * A photo works only after startCamera has created _capture; the photo is turned into a rotated
 * Bitmap for the callback. startScanner feeds frames to an ML Kit scanner, whose results reach the
 * callback with a two-second pause between reports. registerCallback should come first, because
 * the photo path calls the callback without a null check.
 */
package de.obvolor.letmepass.hardwareservices.cameraservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class CameraService implements ICameraService {

    /**
     * Set after a barcode is reported and cleared two seconds later. While set, decoded barcodes
     * are dropped.
     */
    private boolean isScanBlocked = false;

    private ListenableFuture<ProcessCameraProvider> _cameraProvider;
    private  BarcodeScanner _scanner;
    /**
     * Stays null until startCamera, so requestPhoto does nothing before that.
     */
    private ImageCapture _capture = null;

    private CameraServiceCallback _callback;

    public CameraService() { }

    @Override
    public void startCamera(Preview.SurfaceProvider surfaceProvider, Fragment boundingFragment) {
        // The capture's target rotation is fixed here. The rotation the camera reports for each
        // image is applied later in _imageProxyToBitmap.
        _capture = new ImageCapture.Builder()
                .setTargetRotation(Surface.ROTATION_0)
                .build();

        this._startCamera(surfaceProvider, boundingFragment, _capture);
    }

    @Override
    public void requestPhoto(Executor executor) {

        if (_capture != null) {
            _capture.takePicture(executor, new ImageCapture.OnImageCapturedCallback() {

                @Override
                public void onCaptureSuccess(@NonNull ImageProxy proxy) {
                    // The image is not closed here as the base callback would: its planes are
                    // read below, and _imageProxyToBitmap closes it.
                    Bitmap bmp = _imageProxyToBitmap(proxy);
                    _callback.onPhotoTaken(bmp);
                }
            });
        }
    }

    @Override
    public void startScanner(Preview.SurfaceProvider surfaceProvider, Fragment boundingFragment) {

        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .build();

        // A new ML Kit client is created on every call and replaces the previous one.
        this._scanner = BarcodeScanning.getClient(options);

        if (boundingFragment.getContext() != null) {

            ImageAnalysis imageAnalysis =
                    new ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build();

            // Running the analyzer on the main thread keeps isScanBlocked and the Handler below on
            // the main looper.
            imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(boundingFragment.getContext()), new QrAnalyser());

            this._startCamera(surfaceProvider, boundingFragment, imageAnalysis);
        }
    }

    @Override
    public void registerCallback(CameraServiceCallback callback) {
        this._callback = callback;
    }

    /**
     * If permission is denied on a device that reports a camera, the callback is told and nothing
     * is bound. On a device without that feature, the code goes on and tries to bind anyway.
     */
    private void _startCamera(Preview.SurfaceProvider surfaceProvider, Fragment boundingFragment, UseCase useCase) {

        Context context = boundingFragment.getContext();
        if (context != null) {

            int cameraPermission = ContextCompat
                    .checkSelfPermission(context, Manifest.permission.CAMERA);
            if (cameraPermission == PackageManager.PERMISSION_DENIED) {
                boolean backCamAvailable = context.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA);

                if (backCamAvailable) { // sein Handy hat nen Backcam

                    if (_callback != null)
                        _callback.onMissingCameraPermission();

                    return;
                }
            }

            // The provider arrives asynchronously. The listener binds once it is ready, on the
            // main executor.
            this._cameraProvider = ProcessCameraProvider.getInstance(context);

            this._cameraProvider.addListener(() -> {
                try {

                    ProcessCameraProvider  cameraProvider = this._cameraProvider.get();

                    Preview preview = new Preview.Builder().build();

                    CameraSelector backCameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                            .build();

                    preview.setSurfaceProvider(surfaceProvider);

                    if (useCase != null) {
                        // The use case and the preview are bound together to the fragment's
                        // lifecycle, so the camera stops with the fragment.
                        cameraProvider.bindToLifecycle(
                                boundingFragment, backCameraSelector, useCase, preview);
                    }

                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }, ContextCompat.getMainExecutor(context));
        }

    }

    /**
     * Plane 0 is read as encoded image bytes and decoded, then rotated by the degrees the camera
     * reports. For example, a 640x480 image with 90 degrees comes out 480x640. The proxy is closed
     * as soon as its bytes and rotation have been read.
     */
    private Bitmap _imageProxyToBitmap(ImageProxy proxy) {

        ImageProxy.PlaneProxy[] planes = proxy.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();

        byte[] bmpBytes = new byte[buffer.remaining()];

        buffer.get(bmpBytes);

        Bitmap bmp = BitmapFactory.decodeByteArray(bmpBytes,
                0, bmpBytes.length);

        Matrix matrix = new Matrix();
        matrix.postRotate(
                proxy.getImageInfo().getRotationDegrees());

        proxy.close();

        Bitmap rotatedBmp =
                Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // With zero rotation createBitmap can return the same bitmap, so only a distinct source is
        // recycled.
        if(bmp != rotatedBmp)
            bmp.recycle();

        bmp = rotatedBmp;

        return bmp;
    }

    private class QrAnalyser implements ImageAnalysis.Analyzer {

        @Override
        @SuppressLint("UnsafeOptInUsageError")
        public void analyze(@NonNull ImageProxy proxy) {

            Image image = proxy.getImage();

            if (image != null) {

                InputImage in = InputImage.fromMediaImage(
                        image, proxy.getImageInfo().getRotationDegrees());

                _scanner.process(in)
                        .addOnSuccessListener(barcodes -> {
                            for (Barcode barcode : barcodes) {
                                String rawValue = barcode.getRawValue();
                                EBarcodeFormat format = EBarcodeFormat.valueOf(barcode.getFormat());

                                // The flag is set inside the loop. If one frame holds two
                                // barcodes, only the first is reported, and later frames within
                                // 2000 ms are ignored too.
                                if (!isScanBlocked) {

                                    if (_callback != null)
                                        _callback.onValidBarcode(rawValue, format);

                                    // ignore further scans for two seconds
                                    isScanBlocked = true;
                                    // This Handler uses the current looper, which is the main one
                                    // because ML Kit's success listener runs on the main thread by
                                    // default.
                                    new Handler().postDelayed(() -> {
                                        isScanBlocked = false;
                                    }, 2000);
                                }
                            }
                            // Closing the proxy in both listeners releases the frame, so analysis
                            // can go on with the next one.
                            proxy.close();
                        })
                        .addOnFailureListener(e -> {
                            proxy.close();
                        });
            }
        }
    }
}
