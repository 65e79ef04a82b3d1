// Stand-in for the streaming SDK's camera (see WowzaGoCoder.java): one camera of the system's CameraManager.
package com.wowza.gocoder.sdk.api.devices;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Wraps one CameraManager camera; flash is read once at construction, and torchOn changes only
 * after setTorchMode succeeds.
 */
public class WOWZCamera {
    public static final int FLASH = 1;

    private final CameraManager manager;
    private final String id;
    private final boolean hasFlash;
    private boolean torchOn;

    WOWZCamera(CameraManager manager, String id) throws CameraAccessException {
        this.manager = manager;
        this.id = id;
        hasFlash = Boolean.TRUE.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
    }

    public boolean hasCapability(int capability) {
        return capability == FLASH && hasFlash;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void setTorchOn(boolean on) {
        if (!hasFlash || on == torchOn) return;
        try {
            manager.setTorchMode(id, on);
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        torchOn = on;
    }
}
