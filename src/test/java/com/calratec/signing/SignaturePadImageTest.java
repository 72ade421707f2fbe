/*
 * Runs with Robolectric's native graphics mode so the exports contain real pixels. Each test draws
 * a stylus stroke through PadStrokes and samples pixels in the result. The first test draws a
 * horizontal line at y=100 from x=50 to x=350. It compares a point on the line (200,100) with one
 * well above it (200,30) across the plain, transparent, cropped and JPEG exports.
 */
package com.calratec.signing;

import static com.calratec.signing.PadStrokes.line;
import static com.calratec.signing.PadStrokes.newPad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The bitmap exports, with real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignaturePadImageTest {

    @Test
    public void bitmapJpegAndTransparentExportsHoldTheStroke() throws Exception {
        SignaturePad pad = newPad();
        line(pad, 50, 350, 100);

        Bitmap bitmap = pad.getSignatureAsBitmap();
        // A black pen gives a red channel below 60 on the line, and the background stays exactly
        // white.
        assertTrue(Color.red(bitmap.getPixel(200, 100)) < 60);
        assertEquals(Color.WHITE, bitmap.getPixel(200, 30));

        Bitmap transparent = pad.getTransparentSignatureBitmap();
        assertTrue(Color.alpha(transparent.getPixel(200, 100)) > 200);
        assertEquals(0, Color.alpha(transparent.getPixel(200, 30)));

        // Cropping keeps the 300 px line plus pen width minus trimmed ends, so the width falls
        // between 280 and 300 and the height stays under 20.
        Bitmap cropped = pad.getTransparentSignatureBitmap(true);
        assertTrue(cropped.getWidth() > 280 && cropped.getWidth() < 300);
        assertTrue(cropped.getHeight() < 20);

        // JPEG is lossy, so the checks use thresholds instead of exact colours.
        Bitmap jpeg = BitmapFactory.decodeByteArray(pad.getSignatureAsJPEG(), 0, pad.getSignatureAsJPEG().length);
        assertEquals(PadStrokes.WIDTH, jpeg.getWidth());
        assertTrue(Color.red(jpeg.getPixel(200, 100)) < 60);
        assertTrue(Color.red(jpeg.getPixel(200, 30)) > 200);

        byte[] croppedJpeg = pad.getSignatureAsJPEG(true);
        Bitmap decoded = BitmapFactory.decodeByteArray(croppedJpeg, 0, croppedJpeg.length);
        // The cropped JPEG must have the same size as the cropped transparent bitmap.
        assertEquals(cropped.getWidth(), decoded.getWidth());
        assertEquals(cropped.getHeight(), decoded.getHeight());
    }

    @Test
    public void slowStrokeOfSubPixelStepsIsDrawn() throws Exception {
        SignaturePad pad = newPad();
        // 61 points 0.5 px apart run from x=100 to x=130. The pixel at x=115 must be drawn, so
        // moves smaller than a pixel still make a mark.
        float[] xy = new float[2 * 61];
        for (int i = 0; i < 61; i++) {
            xy[2 * i] = 100 + 0.5f * i;
            xy[2 * i + 1] = 100;
        }
        PadStrokes.stroke(pad, MotionEvent.TOOL_TYPE_STYLUS, xy);

        assertTrue(Color.red(pad.getSignatureAsBitmap().getPixel(115, 100)) < 60);
    }
}
