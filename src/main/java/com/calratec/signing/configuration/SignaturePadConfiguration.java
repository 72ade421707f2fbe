/*
 * Holds process-wide static settings for the signature pad, each a private field with a getter and
 * a setter that stores the value as given, with no range check. SignaturePad copies most of them
 * when it is constructed, so they must be set before the view is created. The non-pen flag and the
 * custom-pad flag are read again on each touch event or colour change, and the pen widths and
 * orientation are read again whenever setPenWidths or applyOrientation runs. Because the fields
 * are static, a change affects every pad that reads it afterwards in the same process.
 */
package com.calratec.signing.configuration;

import android.graphics.Color;

import com.calratec.signing.R;

public class SignaturePadConfiguration {

    /**
     * Applied to the point manager only in the pad constructor; changePenColor changes a live pad
     * without touching this value.
     */
    private static int penColor = Color.BLACK;

    /**
     * The default of false means only stylus touches are drawn; when true, other pointers are
     * accepted, but only as single-pointer events.
     */
    private static boolean allowNonPenPointer = false;

    /**
     * Despite the names, SignaturePad treats these values as dp and converts them by density; for
     * example, 7 at density 2 gives 14 px, which also becomes the pad's repaint margin.
     */
    private static int minPenWidhtPixelForSignature = 3;
    private static int maxPenWidthPixelForSignature = 7;

    /**
     * Passed unchanged to the point manager's velocity filter at construction.
     */
    private static float velocityFilterWeight = 0.9f;

    /**
     * Double-tap clearing is off by default. When it is on, two taps less than doubleClickDelayMs
     * apart clear the pad; a gap of exactly the delay does not count.
     */
    private static boolean clearOnDoubleClickActive = false;
    private static int doubleClickDelayMs = 200;

    private static int backgroundColor = Color.WHITE;

    private static boolean IsDescriptonOnFront = false;

    private static boolean isCustomSignaturePad = false;

    /**
     * A layout resource identifier, defaulting to the library's signaturepad layout.
     */
    private static int signaturePad = R.layout.signaturepad;

    /**
     * When true, the pad background keeps its fill colour but gets no one-pixel black stroke.
     */
    private static boolean borderless = false;

    /**
     * Only SIGNATURE is compared against; any other stored value makes setPenWidths pick the
     * handwritten widths.
     */
    public static final int SIGNATURE = 0;
    public static final int HANDWRITTEN = 1;
    private static int signaturePadType = SIGNATURE;

    /**
     * The handwritten widths are used when the type is not SIGNATURE and are converted from dp
     * like the signature pair.
     */
    private static int minPenWidhtPixelForHandWritten = 1;
    private static int maxPenWidthPixelForHandWritten = 2;

    /**
     * The physical pad size defaults to 110 by 66 millimetres, plus a 90 dp header and footer
     * height; the setters accept any float, including zero and negative values.
     */
    private static float signaturePadWidthInMm = 110.0f;
    private static float signaturePadHeightInMm = 66.0f;
    private static float signaturePadHeaderAndFooterHeightInDp = 90.0f;

    /**
     * Two pen-width pairs and a wideness threshold of 2.0; this class only stores them and
     * enforces no relation between them.
     */
    private static int minPenWidthForWideHandwrittenPad = 1;
    private static int maxPenWidthForWideHandwrittenPad = 2;
    private static int minPenWidthForNarrowHandwrittenPad = 2;
    private static int maxPenWidthForNarrowHandwrittenPad = 3;

    private static float handwrittenPadWidenessThreshold = 2.0f;

    /**
     * Screen-fraction limits, each defaulting to 70 percent.
     */
    private static float maxWidthRatioOfScreen = 0.7f;
    private static float maxHeightRatioOfScreen = 0.7f;

    /**
     * Null by default, so unless an orientation is set first, the pad constructor logs an error
     * and applies no rotation.
     */
    private static Orientation orientation = null;

    public static Orientation getOrientation() {
        return orientation;
    }

    public static void setOrientation(Orientation orientation) {
        SignaturePadConfiguration.orientation = orientation;
    }

    public static int getPenColor() {
        return penColor;
    }

    public static void setPenColor(int penColor) {
        SignaturePadConfiguration.penColor = penColor;
    }

    public static boolean isAllowNonPenPointer() {
        return allowNonPenPointer;
    }

    /**
     * Read on every touch event, so a change applies to existing pads from their next event.
     */
    public static void setAllowNonPenPointer(boolean allowNonPenPointer) {
        SignaturePadConfiguration.allowNonPenPointer = allowNonPenPointer;
    }

    /**
     * These unsuffixed aliases read and write the signature-type fields, so setMinPenWidhtPixel
     * and setMinPenWidhtPixelForSignature change the same value.
     */
    public static int getMinPenWidhtPixel() {
        return getMinPenWidhtPixelForSignature();
    }

    public static void setMinPenWidhtPixel(int minPenWidhtPixel) {
        setMinPenWidhtPixelForSignature(minPenWidhtPixel);
    }

    public static int getMaxPenWidthPixel() {
        return getMaxPenWidthPixelForSignature();
    }

    public static void setMaxPenWidthPixel(int maxPenWidthPixel) {
        setMaxPenWidthPixelForSignature(maxPenWidthPixel);
    }

    public static float getVelocityFilterWeight() {
        return velocityFilterWeight;
    }

    public static void setVelocityFilterWeight(float velocityFilterWeight) {
        SignaturePadConfiguration.velocityFilterWeight = velocityFilterWeight;
    }

    public static boolean isClearOnDoubleClickActive() {
        return clearOnDoubleClickActive;
    }

    public static void setClearOnDoubleClickActive(boolean clearOnDoubleClickActive) {
        SignaturePadConfiguration.clearOnDoubleClickActive = clearOnDoubleClickActive;
    }

    public static int getDoubleClickDelayMs() {
        return doubleClickDelayMs;
    }

    /**
     * Read only by the pad constructor; existing pads keep the delay they copied.
     */
    public static void setDoubleClickDelayMs(int doubleClickDelayMs) {
        SignaturePadConfiguration.doubleClickDelayMs = doubleClickDelayMs;
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    public static void setBackgroundColor(int backgroundColor) {
        SignaturePadConfiguration.backgroundColor = backgroundColor;
    }

    public static boolean getIsDescriptonOnFront() {
        return IsDescriptonOnFront;
    }

    public static void setIsDescriptonOnFront(boolean isDescriptonOnFront) {
        IsDescriptonOnFront = isDescriptonOnFront;
    }

    public static boolean isCustomSignaturePad() {
        return isCustomSignaturePad;
    }

    /**
     * Checked by changePenColor on every call, so toggling it takes effect immediately on existing
     * pads.
     */
    public static void setIsCustomSignaturePad(boolean isCustomSignaturePad) {
        SignaturePadConfiguration.isCustomSignaturePad = isCustomSignaturePad;
    }

    public static int getSignaturePad() {
        return signaturePad;
    }

    public static void setSignaturePad(int signaturePad) {
        SignaturePadConfiguration.signaturePad = signaturePad;
    }

    public static boolean isBorderless() {
        return borderless;
    }

    public static void setBorderless(boolean borderless) {
        SignaturePadConfiguration.borderless = borderless;
    }

    public static int getSignaturePadType() {
        return signaturePadType;
    }

    /**
     * Stored without checking that the value is SIGNATURE or HANDWRITTEN.
     */
    public static void setSignaturePadType(int signaturePadType) {
        SignaturePadConfiguration.signaturePadType = signaturePadType;
    }

    public static int getMinPenWidhtPixelForSignature() {
        return minPenWidhtPixelForSignature;
    }

    public static void setMinPenWidhtPixelForSignature(int minPenWidhtPixelForSignature) {
        SignaturePadConfiguration.minPenWidhtPixelForSignature = minPenWidhtPixelForSignature;
    }

    public static int getMaxPenWidthPixelForSignature() {
        return maxPenWidthPixelForSignature;
    }

    public static void setMaxPenWidthPixelForSignature(int maxPenWidthPixelForSignature) {
        SignaturePadConfiguration.maxPenWidthPixelForSignature = maxPenWidthPixelForSignature;
    }

    public static int getMinPenWidhtPixelForHandWritten() {
        return minPenWidhtPixelForHandWritten;
    }

    public static void setMinPenWidhtPixelForHandwritten(int minPenWidhtPixelForHandWritten) {
        SignaturePadConfiguration.minPenWidhtPixelForHandWritten = minPenWidhtPixelForHandWritten;
    }

    public static int getMaxPenWidthPixelForHandWritten() {
        return maxPenWidthPixelForHandWritten;
    }

    public static void setMaxPenWidthPixelForHandWritten(int maxPenWidthPixelForHandWritten) {
        SignaturePadConfiguration.maxPenWidthPixelForHandWritten = maxPenWidthPixelForHandWritten;
    }

    public static float getSignaturePadWidthInMm() {
        return signaturePadWidthInMm;
    }

    public static void setSignaturePadWidthInMm(float signaturePadWidthInMm) {
        SignaturePadConfiguration.signaturePadWidthInMm = signaturePadWidthInMm;
    }

    public static float getSignaturePadHeightInMm() {
        return signaturePadHeightInMm;
    }

    public static void setSignaturePadHeightInMm(float signaturePadHeightInMm) {
        SignaturePadConfiguration.signaturePadHeightInMm = signaturePadHeightInMm;
    }

    public static float getSignaturePadHeaderAndFooterHeightInDp() {
        return signaturePadHeaderAndFooterHeightInDp;
    }

    public static void setSignaturePadHeaderAndFooterHeightInDp(float signaturePadHeaderAndFooterHeightInDp) {
        SignaturePadConfiguration.signaturePadHeaderAndFooterHeightInDp = signaturePadHeaderAndFooterHeightInDp;
    }

    public static int getMinPenWidthForWideHandwrittenPad() {
        return minPenWidthForWideHandwrittenPad;
    }

    public static void setMinPenWidthForWideHandwrittenPad(int minPenWidthForWideHandwrittenPad) {
        SignaturePadConfiguration.minPenWidthForWideHandwrittenPad = minPenWidthForWideHandwrittenPad;
    }

    public static int getMaxPenWidthForWideHandwrittenPad() {
        return maxPenWidthForWideHandwrittenPad;
    }

    public static void setMaxPenWidthForWideHandwrittenPad(int maxPenWidthForWideHandwrittenPad) {
        SignaturePadConfiguration.maxPenWidthForWideHandwrittenPad = maxPenWidthForWideHandwrittenPad;
    }

    public static int getMinPenWidthForNarrowHandwrittenPad() {
        return minPenWidthForNarrowHandwrittenPad;
    }

    public static void setMinPenWidthForNarrowHandwrittenPad(int minPenWidthForNarrowHandwrittenPad) {
        SignaturePadConfiguration.minPenWidthForNarrowHandwrittenPad = minPenWidthForNarrowHandwrittenPad;
    }

    public static int getMaxPenWidthForNarrowHandwrittenPad() {
        return maxPenWidthForNarrowHandwrittenPad;
    }

    public static void setMaxPenWidthForNarrowHandwrittenPad(int maxPenWidthForNarrowHandwrittenPad) {
        SignaturePadConfiguration.maxPenWidthForNarrowHandwrittenPad = maxPenWidthForNarrowHandwrittenPad;
    }

    public static float getHandwrittenPadWidenessThreshold() {
        return handwrittenPadWidenessThreshold;
    }

    public static void setHandwrittenPadWidenessThreshold(float handwrittenPadWidenessThreshold) {
        SignaturePadConfiguration.handwrittenPadWidenessThreshold = handwrittenPadWidenessThreshold;
    }

    public static float getMaxWidthRatioOfScreen() {
        return maxWidthRatioOfScreen;
    }

    public static void setMaxWidthRatioOfScreen(float maxWidthRatioOfScreen) {
        SignaturePadConfiguration.maxWidthRatioOfScreen = maxWidthRatioOfScreen;
    }

    public static float getMaxHeightRatioOfScreen() {
        return maxHeightRatioOfScreen;
    }

    public static void setMaxHeightRatioOfScreen(float maxHeightRatioOfScreen) {
        SignaturePadConfiguration.maxHeightRatioOfScreen = maxHeightRatioOfScreen;
    }

    /**
     * Defaults to true and, like the other settings, is stored without validation.
     */
    private static boolean isMultiColorAllowed = true;

    public static boolean getIsMultiColorAllowed() {
        return isMultiColorAllowed;
    }

    public static void setIsMultiColorAllowed(boolean isMultiColorAllowed) {
        SignaturePadConfiguration.isMultiColorAllowed = isMultiColorAllowed;
    }

    /**
     * Each constant carries the degrees that applyOrientation passes to View.setRotation, which
     * rotates the view clockwise about its pivot; only these four angles can be expressed.
     */
    public enum Orientation {
        PORTRAIT(0.0f),
        LANDSCAPELEFT(90.0f),
        UPSIDEDOWN(180.0f),
        LANDSCAPERIGHT(270.0f);

        private final float value;

        Orientation(float value) {
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }
}
