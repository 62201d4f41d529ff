/*
 * Stand-in for me.dm7.barcodescanner.zbar.ZBarScannerView (a camera barcode scanner: camera preview
 * plus the native ZBar decoder, a device that does not exist here). A plain view with the settings the
 * app makes; it has no camera, so a decoded code is handed to it with deliverCode(text), which passes
 * it on as a Result to the registered ResultHandler while the preview runs, as a scan would.
 */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean cameraOn;
    private boolean previewOn;
    private boolean flash;
    private boolean autoFocus;
    private boolean squareViewFinder;
    private int borderColor;
    private int laserColor;
    private int borderStrokeWidth;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setLaserColor(int laserColor) {
        this.laserColor = laserColor;
    }

    public void setBorderStrokeWidth(int borderStrokeWidth) {
        this.borderStrokeWidth = borderStrokeWidth;
    }

    public void setSquareViewFinder(boolean squareViewFinder) {
        this.squareViewFinder = squareViewFinder;
    }

    public void setupScanner() {
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public boolean getFlash() {
        return flash;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public void startCamera() {
        cameraOn = true;
        previewOn = true;
    }

    /** The camera with that id (-1: the default back camera); there is none here, so as startCamera(). */
    public void startCamera(int cameraId) {
        startCamera();
    }

    public void stopCamera() {
        cameraOn = false;
        previewOn = false;
    }

    public void stopCameraPreview() {
        previewOn = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewOn = cameraOn;
    }

    /**
     * Stand-in only: the code a camera scan would have decoded. It reaches the handler only while
     * the camera preview runs; then the preview stops and the handler is let go, so the next code
     * waits for resumeCameraPreview(handler) (the app's resetPreview relies on that). Returns whether
     * the code was handed on.
     */
    public boolean deliverCode(String contents) {
        if (!previewOn || resultHandler == null) {
            return false;
        }
        ResultHandler handler = resultHandler;
        resultHandler = null;
        previewOn = false;
        Result result = new Result();
        result.setContents(contents);
        handler.handleResult(result);
        return true;
    }
}
