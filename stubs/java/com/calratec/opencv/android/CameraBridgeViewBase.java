// Stand-in for OpenCV's CameraBridgeViewBase. There is no camera here: while the view is enabled
// and on screen it makes its own picture (a colour gradient that shifts each frame), hands each
// frame to the listener's onCameraFrame every 100 ms and draws the Mat the listener returns.
package com.calratec.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calratec.opencv.core.Mat;

/**
 * Runs only while the view is both enabled and attached. Starting reports a fixed 320x240 size,
 * then every 100 ms a made-up gradient frame goes through onCameraFrame, and the returned Mat is
 * drawn stretched over the view. Frames come on the main thread here, whereas the library delivers
 * camera frames from a worker thread.
 */
public abstract class CameraBridgeViewBase extends View {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final int FRAME_MILLIS = 100;

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    private final Runnable nextFrame = this::deliverFrame;
    private CvCameraViewListener2 listener;
    private boolean enabled;
    private boolean attached;
    private boolean running;
    private int frameNumber;
    private Bitmap shown;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    /** There is one made-up camera: every index shows it. */
    public void setCameraIndex(int cameraIndex) {
    }

    public void enableView() {
        enabled = true;
        startOrStop();
    }

    public void disableView() {
        enabled = false;
        startOrStop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startOrStop();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        startOrStop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown != null) {
            canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    private void startOrStop() {
        boolean run = enabled && attached;
        if (run == running) {
            return;
        }
        running = run;
        if (run) {
            if (listener != null) {
                listener.onCameraViewStarted(WIDTH, HEIGHT);
            }
            deliverFrame();
        } else {
            removeCallbacks(nextFrame);
            if (listener != null) {
                listener.onCameraViewStopped();
            }
        }
    }

    private void deliverFrame() {
        if (!running) {
            return;
        }
        int[] pixels = new int[WIDTH * HEIGHT];
        // Blue steps 8 per frame and wraps, so frame 32 is blue 0 again.
        int shift = frameNumber++ * 8;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                pixels[y * WIDTH + x] = Color.rgb(x * 255 / WIDTH, y * 255 / HEIGHT, shift & 255);
            }
        }
        Mat frame = new Mat(HEIGHT, WIDTH);
        frame.put(0, 0, pixels);
        Mat out = listener == null ? frame : listener.onCameraFrame(() -> frame);
        if (out != null && out.rows() > 0) {
            if (shown == null || shown.getWidth() != out.cols() || shown.getHeight() != out.rows()) {
                shown = Bitmap.createBitmap(out.cols(), out.rows(), Bitmap.Config.ARGB_8888);
            }
            Utils.matToBitmap(out, shown);
            invalidate();
        }
        postDelayed(nextFrame, FRAME_MILLIS);
    }
}
