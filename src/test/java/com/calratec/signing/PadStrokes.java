package com.calratec.signing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.calratec.signing.configuration.SignaturePadConfiguration;

import org.robolectric.Robolectric;

/** Makes a laid-out SignaturePad in an activity and feeds it strokes as MotionEvents. */
final class PadStrokes {
    static final int WIDTH = 400;
    static final int HEIGHT = 240;
    private static long time = 1000;

    static SignaturePad newPad() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignaturePad pad = new SignaturePad(activity, null);
        activity.setContentView(pad, new ViewGroup.LayoutParams(WIDTH, HEIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        return pad;
    }

    /** Puts back the static configuration the tests change. */
    static void resetConfiguration() {
        SignaturePadConfiguration.setAllowNonPenPointer(false);
        SignaturePadConfiguration.setPenColor(Color.BLACK);
        SignaturePadConfiguration.setOrientation(null);
        SignaturePadConfiguration.setMinPenWidhtPixelForSignature(3);
        SignaturePadConfiguration.setMaxPenWidthPixelForSignature(7);
    }

    /** One stroke through the given x,y pairs, 10 ms apart: down, moves, up. Returns false if refused. */
    static boolean stroke(SignaturePad pad, int toolType, float... xy) {
        boolean accepted = true;
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            accepted &= send(pad, action, toolType, 0.5f, xy[2 * i], xy[2 * i + 1]);
        }
        return accepted;
    }

    /** A horizontal stroke at y from x0 to x1 in steps of 20 px. */
    static boolean line(SignaturePad pad, float x0, float x1, float y) {
        int n = (int) ((x1 - x0) / 20) + 1;
        float[] xy = new float[2 * n];
        for (int i = 0; i < n; i++) {
            xy[2 * i] = x0 + 20 * i;
            xy[2 * i + 1] = y;
        }
        return stroke(pad, MotionEvent.TOOL_TYPE_STYLUS, xy);
    }

    /** One event with one pointer per x,y pair, all of the given tool type. */
    static boolean send(SignaturePad pad, int action, int toolType, float pressure, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = toolType;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = pressure;
            coords[i].orientation = 0.5f;
            coords[i].setAxisValue(MotionEvent.AXIS_TILT, 1.0f);
        }
        time += 10;
        MotionEvent event = MotionEvent.obtain(1000, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_STYLUS, 0);
        return pad.onTouchEvent(event);
    }

    private PadStrokes() {
    }
}
