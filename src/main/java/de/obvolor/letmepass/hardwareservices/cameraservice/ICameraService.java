/*
 * Contract for the camera service. It starts a photo preview or a barcode scanner inside a
 * fragment, requests a photo on a given executor, and registers the callback that receives the
 * results.
 */
package de.obvolor.letmepass.hardwareservices.cameraservice;

import androidx.camera.core.Preview;
import androidx.fragment.app.Fragment;

import java.util.concurrent.Executor;

public interface ICameraService {

    void startCamera(Preview.SurfaceProvider surfaceProvider, Fragment boundingFragment);
    void requestPhoto(Executor executor);
    void startScanner(Preview.SurfaceProvider surfaceProvider, Fragment boundingFragment);
    void registerCallback(CameraServiceCallback callback);
}
