// Stand-in for the streaming SDK's camera preview (see WowzaGoCoder.java). The camera is a device and is
// not rebuilt: the cameras are those the system's CameraManager lists, and the preview is only a state.
package com.wowza.gocoder.sdk.api.devices;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists every CameraManager camera at construction and keeps the preview as flags only: onPause
 * remembers whether it was previewing so onResume restores it; switchCamera cycles through the
 * cameras.
 */
public class WOWZCameraView extends View {
    private final List<WOWZCamera> cameras = new ArrayList<>();
    private int cameraInUse;
    private boolean previewing, previewPaused;

    public WOWZCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CameraManager manager = context.getSystemService(CameraManager.class);
        try {
            for (String id : manager.getCameraIdList()) cameras.add(new WOWZCamera(manager, id));
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public WOWZCamera getCamera() {
        return cameras.isEmpty() ? null : cameras.get(cameraInUse);
    }

    public boolean isSwitchCameraAvailable() {
        return cameras.size() > 1;
    }

    public void switchCamera() {
        cameraInUse = (cameraInUse + 1) % cameras.size();
    }

    public void startPreview() {
        previewing = getCamera() != null;
        previewPaused = false;
    }

    public void onPause() {
        previewPaused = previewing;
        previewing = false;
    }

    public void onResume() {
        previewing = previewPaused;
        previewPaused = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public boolean isPreviewPaused() {
        return previewPaused;
    }
}
