package com.didi.thanos.debug.qr.camera3.cameracontroller;

/**
 * The camera could not be opened or driven.
 */
public class CameraControllerException extends Exception {

    public CameraControllerException(String message) {
        super(message);
    }

    public CameraControllerException(Throwable cause) {
        super(cause);
    }
}
