/*
 * Ties a BarcodeScannerView to an owner's lifecycle: resume starts scanning once permissions are
 * granted, pause stops the camera, and destroy releases the scanner. The activity is held through
 * a weak reference so the observer does not keep it alive.
 */
package com.evnelio.common.zxing;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.evnelio.common.utils.AndroidUiUtils;

import java.lang.ref.WeakReference;

public class CameraObserver implements LifecycleObserver {

    private BarcodeScannerView scanner;
    private WeakReference<Activity> activityRef;

    public CameraObserver(Activity activity, BarcodeScannerView scanner) {
        this.activityRef = new WeakReference<>(activity);
        this.scanner = scanner;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        scanner.onDestroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void startCamera() {
        // Scanning starts only when the permission helper returns true; otherwise the camera stays
        // off until a later resume.
        if (AndroidUiUtils.requestCameraAndLocationPermissions(activityRef.get())) {
            scanner.onResume();
            scanner.decode();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void stopCamera() {
        scanner.onPause();
    }
}
