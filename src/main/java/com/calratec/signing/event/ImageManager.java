package com.calratec.signing.event;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.calratec.signing.utils.Bezier;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Image side of the signature pad. PointManager draws each curve into the transparent bitmap held
 * here, at the view's size, and appends it to the SVG; the exports are made from both.
 */
public class ImageManager {

    private View view;
    private Paint paint;
    private Bitmap signatureBitmap;
    private Canvas signatureBitmapCanvas;
    private StringBuilder svgPaths = new StringBuilder();

    public ImageManager(View view, Paint paint) {
        this.view = view;
        this.paint = paint;
    }

    /**
     * Drops the drawing. The bitmap is made again on the next stroke, so it follows the view's
     * current size.
     */
    public void clear() {
        svgPaths.setLength(0);
        signatureBitmap = null;
        signatureBitmapCanvas = null;
    }

    public void draw(Canvas canvas) {
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
    }

    public void ensureSignatureBitmap() {
        if (signatureBitmap == null) {
            signatureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            signatureBitmapCanvas = new Canvas(signatureBitmap);
        }
    }

    public Bitmap getSignatureBitmap() {
        return signatureBitmap;
    }

    public Canvas getSignatureBitmapCanvas() {
        return signatureBitmapCanvas;
    }

    /**
     * Adds the curve as one cubic path in the current pen colour, with the given width.
     */
    public void appendSvgBuilder(Bezier curve, float strokeWidth) {
        svgPaths.append(String.format(Locale.US,
                "<path stroke=\"#%06X\" stroke-width=\"%.1f\" d=\"M%.1f %.1f C%.1f %.1f %.1f %.1f %.1f %.1f\"/>",
                paint.getColor() & 0xFFFFFF, strokeWidth,
                curve.startPoint.x, curve.startPoint.y,
                curve.control1.x, curve.control1.y,
                curve.control2.x, curve.control2.y,
                curve.endPoint.x, curve.endPoint.y));
    }

    public String getSignatureSvg() {
        int width = view.getWidth();
        int height = view.getHeight();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
                + "<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"" + width
                + "\" height=\"" + height + "\" viewBox=\"0 0 " + width + " " + height + "\">"
                + "<g fill=\"none\" stroke-linecap=\"round\" stroke-linejoin=\"round\">"
                + svgPaths + "</g></svg>";
    }

    public Bitmap getTransparentSignatureBitmap() {
        ensureSignatureBitmap();
        return signatureBitmap;
    }

    /**
     * With trimBlankSpace, cut to the smallest rectangle holding every drawn pixel; an empty pad
     * keeps its whole size.
     */
    public Bitmap getTransparentSignatureBitmap(boolean trimBlankSpace) {
        Bitmap bitmap = getTransparentSignatureBitmap();
        if (!trimBlankSpace) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * The signature on a white background.
     */
    public Bitmap getSignatureAsBitmap() {
        return onWhite(getTransparentSignatureBitmap());
    }

    public byte[] getSignatureAsJPEG() {
        return getSignatureAsJPEG(false);
    }

    public byte[] getSignatureAsJPEG(boolean trimBlankSpace) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        onWhite(getTransparentSignatureBitmap(trimBlankSpace)).compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Pixels per inch of the screen, used to turn pixels into lengths.
     */
    public int getDpi() {
        return Math.round(view.getResources().getDisplayMetrics().xdpi);
    }

    private Bitmap onWhite(Bitmap signature) {
        Bitmap bitmap = Bitmap.createBitmap(signature.getWidth(), signature.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(signature, 0, 0, null);
        return bitmap;
    }
}
