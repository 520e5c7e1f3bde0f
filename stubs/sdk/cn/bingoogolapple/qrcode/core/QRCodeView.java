/*
 * Stand-in for BGA QR code's QRCodeView. The camera is a device: this view shows a scan frame, and
 * a picture handed to decodeQRCode (what the camera would pass on) is decoded by the subclass;
 * while spotting, the delegate gets the text.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean flashlight;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void showScanRect() {
        setBackgroundColor(Color.DKGRAY);
    }

    public void startSpot() {
        spotting = cameraOpen;
    }

    public void openFlashlight() {
        flashlight = cameraOpen;
    }

    public void closeFlashlight() {
        flashlight = false;
    }

    /** Lets go of the camera (its flashlight off); the delegate hears no more. */
    public void onDestroy() {
        cameraOpen = false;
        spotting = false;
        flashlight = false;
        delegate = null;
    }

    public boolean isFlashlightOpen() {
        return flashlight;
    }

    /** A frame from the camera: decoded while spotting; returns the text, or null when there is no code. */
    public String decodeQRCode(Bitmap picture) {
        if (!spotting) {
            return null;
        }
        String text = processBitmapData(picture);
        if (text != null && delegate != null) {
            spotting = false;
            delegate.onScanQRCodeSuccess(text);
        }
        return text;
    }

    protected abstract String processBitmapData(Bitmap picture);
}
