/*
 * A stylus-first drawing view that captures a handwritten signature and hands every sample to a
 * PointManager, which draws it and exports it as SVG, bitmaps, JPEG or ISO-format bytes. The
 * constructor reads the static SignaturePadConfiguration for colours, widths, double-tap clearing
 * and rotation, so that configuration must be set before the view is inflated. onTouchEvent
 * filters pointers, feeds historical and current samples to the manager in down, move, up order,
 * and then repaints only the touched area. Callers read results through the getters, and
 * saveSignature sends the ISO 2007 bytes as Base64 through the server call.
 */
package com.calratec.signing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.configuration.SignaturePadConfiguration;
import com.calratec.signing.event.PointManager;
import com.calratec.signing.exception.SignatureConfigurationException;
import com.calratec.signing.exception.SignatureMultipleTouchException;
import com.calratec.signing.exception.SignaturePointerIsNotPenException;
import com.calratec.signing.listener.OnSignedListener;
import com.calratec.signing.model.SaveSignatureModel;
import com.calratec.signing.model.SignatureMessageModel;
import com.calratec.signing.utils.IsoType;

public final class SignaturePad extends View {

    /**
     * Double-tap state for isDoubleClick: the number of taps counted in the current window, and
     * the wall-clock time of the window's first tap, where 0 means no tap has been recorded yet.
     */
    private int mCountClick;
    private long mFirstClick;

    /**
     * onTouchEvent handles these action codes exactly like ACTION_DOWN, ACTION_UP and ACTION_MOVE.
     */
    private static final int ACTION_DOWN_WITH_SPEN_BUTTON_PRESSED = 211;
    private static final int ACTION_UP_WITH_SPEN_BUTTON_PRESSED = 212;
    private static final int ACTION_MOVE_WITH_SPEN_BUTTON_PRESSED = 213;

    private OnSignedListener onSignedListener;
    private PointManager pointManager;
    /**
     * Set only through setIsEmpty, which also fires the listener; it is true after clear and false
     * after any finished stroke.
     */
    private boolean mIsEmpty;

    private int pointerCount = 1;
    private boolean isPointerPen = true;
    /**
     * The configured maximum width in pixels, after convertDpToPx. It
     * widens the invalidated rectangle so the edge of the thickest stroke is repainted.
     */
    private int maxPenWidthPx;

    private boolean clearOnDoubleClick;
    private int doubleClickDelayMs;

    /**
     * The background, colour, filter weight and double-tap values are copied from static
     * configuration here and are not re-read later. The closing clear runs before any listener can
     * be attached, so no onClear callback fires from it.
     */
    public SignaturePad(Context context, AttributeSet attrs) throws SignatureConfigurationException {
        super(context, attrs);

        //Setup background color and border
        GradientDrawable border = new GradientDrawable();
        border.setColor(SignaturePadConfiguration.getBackgroundColor());
        if (!SignaturePadConfiguration.isBorderless()) {
            // Draws a one-pixel stroke along the drawable's edge; it is skipped when the
            // configuration asks for no border.
            border.setStroke(1, Color.BLACK); //black border
        }

        setBackground(border);

        pointManager = new PointManager(this);

        pointManager.setPenColor(SignaturePadConfiguration.getPenColor());
        pointManager.setVelocityFilterWeight(SignaturePadConfiguration.getVelocityFilterWeight());
        setPenWidths();

        clearOnDoubleClick = SignaturePadConfiguration.isClearOnDoubleClickActive();
        doubleClickDelayMs = SignaturePadConfiguration.getDoubleClickDelayMs();

        applyOrientation();

        clear();
    }

    /**
     * Any value other than ISO2014, including ISO2007, yields the 2007 layout; a null argument
     * throws NullPointerException from the equals call.
     */
    public byte[] getISOData(IsoType isoType) throws SignatureMultipleTouchException {
        if (isoType.equals(IsoType.ISO2014)) {
            return getISO2014Data();
        } else {
            return getISO2007Data();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        pointManager.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }

        // The first pointer that reports a stylus tool type wins; if none is found, pointer 0 is
        // used, which the checks below allow only for single-pointer events.
        int graphicsPointerIndex = -1;
        boolean isPen = false;

        for (int i = 0; i < event.getPointerCount(); i++) {
            if (event.getToolType(i) == MotionEvent.TOOL_TYPE_STYLUS) {
                isPen = true;
                graphicsPointerIndex = i;
                break;
            }
        }

        // When non-pen pointers are disallowed, finger or mouse input is declined so the event can
        // go elsewhere.
        if (!SignaturePadConfiguration.isAllowNonPenPointer()) {
            if (!isPen) {
                return false;
            }
        }

        // Non-pen input is still limited to one pointer, so a second finger on the screen cancels
        // handling of that event.
        if (!isPen) {
            if (event.getPointerCount() > 1) {
                return false;
            }
        }

        //x and y coords relative to the view
        float canvasX = event.getX(isPen ? graphicsPointerIndex : 0);
        float canvasY = event.getY(isPen ? graphicsPointerIndex : 0);
        float pressure = event.getPressure(isPen ? graphicsPointerIndex : 0);
        float orientation = event.getAxisValue(MotionEvent.AXIS_ORIENTATION, isPen ? graphicsPointerIndex : 0);
        float tilt = event.getAxisValue(MotionEvent.AXIS_TILT, isPen ? graphicsPointerIndex : 0);
        long eventTimestamp = event.getEventTime();

        // getAction keeps the pointer index bits, so secondary-pointer down and up actions fall to
        // the default branch and are declined.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case ACTION_DOWN_WITH_SPEN_BUTTON_PRESSED:
                // Stops a scrolling parent from taking over the gesture once a stroke starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                pointManager.clearVisualPoints();
                // A second tap within the window has already cleared the pad, so no point is
                // recorded and only the repaint below runs.
                if (isDoubleClick()) {
                    break;
                }
                pointManager.setmLastTouchX(canvasX);
                pointManager.setmLastTouchY(canvasY);

                // The first point goes in twice: here through the seven-argument overload with a
                // false flag, and again through the move path after the fall-through.
                pointManager.addPoint(canvasX, canvasY, pressure, orientation, tilt, eventTimestamp, false);
                if (onSignedListener != null) {
                    onSignedListener.onStartSigning();
                }
                // falls through to record the first point like a move
            case MotionEvent.ACTION_MOVE:
            case ACTION_MOVE_WITH_SPEN_BUTTON_PRESSED:
                // The dirty rectangle restarts at the current sample before the new points extend
                // it.
                pointManager.resetDirtyRect(canvasX, canvasY);

                // Historical samples are added before the current one so that points stay in time
                // order.
                addHistoricalTimedPoints(event);

                pointManager.addPoint(canvasX, canvasY, pressure, orientation, tilt, eventTimestamp);

                break;
            case MotionEvent.ACTION_UP:
            case ACTION_UP_WITH_SPEN_BUTTON_PRESSED:
                pointManager.resetDirtyRect(canvasX, canvasY);

                addHistoricalTimedPoints(event);

                pointManager.addPoint(canvasX, canvasY, pressure, orientation, tilt, eventTimestamp);

                getParent().requestDisallowInterceptTouchEvent(true);
                // Every completed stroke marks the pad non-empty and fires onSigned again, not
                // only the first stroke.
                setIsEmpty(false);
                break;
            default:
                return false;
        }

        // Repaints only the dirty rectangle grown by the widest pen width on each side. For
        // example, a left edge of 100 with maxPenWidthPx 14 invalidates from 86, so the edges of
        // thick strokes outside the sample bounds are redrawn.
        invalidate((int) (pointManager.getDirtyRect().left - maxPenWidthPx),
                (int) (pointManager.getDirtyRect().top - maxPenWidthPx),
                (int) (pointManager.getDirtyRect().right + maxPenWidthPx),
                (int) (pointManager.getDirtyRect().bottom + maxPenWidthPx));

        return true;
    }

    /**
     * Resets the drawing and the empty flag, which fires onClear when a listener is set, then
     * repaints the whole view.
     */
    public void clear() {
        pointManager.clear();
        setIsEmpty(true);
        pointerCount = 1;
        isPointerPen = true;
        invalidate();
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public String getSignatureAsSvg() {
        return pointManager.getSignatureSvg();
    }

    public Bitmap getSignatureAsBitmap() {
        return pointManager.getSignatureAsBitmap();
    }

    public byte[] getSignatureAsJPEG() {
        return pointManager.getSignatureAsJPEG();
    }

    public byte[] getSignatureAsJPEG(boolean croped) {
        return pointManager.getSignatureAsJPEG(croped);
    }

    private byte[] getISO2007Data() {
        return pointManager.getISO2007Data();
    }

    private byte[] getISO2014Data() {
        return pointManager.getISO2014Data();
    }


    public Bitmap getTransparentSignatureBitmap() {
        return pointManager.getTransparentSignatureBitmap();
    }

    public Bitmap getTransparentSignatureBitmap(boolean cropped) {
        return pointManager.getTransparentSignatureBitmap(cropped);
    }

    /**
     * Uploads the ISO 2007 data, not the 2014 layout, Base64-encoded with DEFAULT flags, which
     * insert line breaks; the result arrives through the listener.
     */
    public void saveSignature(String signerID, CalratecServiceListener<SignatureMessageModel> listener)
            throws SignatureMultipleTouchException, SignaturePointerIsNotPenException {
        SaveSignatureModel saveSignatureModel = new SaveSignatureModel(
                signerID,
                Base64.encodeToString(getISO2007Data(), Base64.DEFAULT));
        ServerCall.saveSignature(saveSignatureModel, listener);
    }

    /**
     * Android orders history oldest first; each batched sample between the previous event and the
     * current one is passed to enrichRawSignature rather than addPoint.
     */
    private void addHistoricalTimedPoints(MotionEvent event) {
        for (int i = 0; i < event.getHistorySize(); ++i) {

            // The pen-down flag is false only for a plain ACTION_DOWN. It is true for
            // moves, ups and the button-held down code.
            boolean isPenDown = event.getAction() != MotionEvent.ACTION_DOWN;

            pointManager.enrichRawSignature(
                    event.getHistoricalX(i),
                    event.getHistoricalY(i),
                    event.getHistoricalPressure(i),
                    event.getHistoricalOrientation(i),
                    event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, i),
                    event.getHistoricalEventTime(i),
                    isPenDown
            );
        }
    }

    /**
     * Counts taps against doubleClickDelayMs and clears the pad on a second tap that comes
     * strictly inside the window. With a 200 ms delay, a tap at 1000 starts the window, and a tap
     * at 1150 makes the count 2; 150 < 200, so the pad clears and true is returned. The count is
     * not reset then, so a third tap at 1180 makes the count 3 and matches no branch. A tap at
     * 1250 falls outside the window, restarts the count at 1 and opens a new window.
     */
    private boolean isDoubleClick() {
        if (clearOnDoubleClick) {
            if ((mFirstClick != 0) && ((System.currentTimeMillis() - mFirstClick) > doubleClickDelayMs)) {
                mCountClick = 0;
            }
            ++mCountClick;
            if (mCountClick == 1) {
                mFirstClick = System.currentTimeMillis();
            } else if (mCountClick == 2) {
                long lastTime = System.currentTimeMillis();
                if ((lastTime - mFirstClick) < doubleClickDelayMs) {
                    clear();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Fires onClear or onSigned on every call, even when the flag does not change.
     */
    private void setIsEmpty(boolean mIsEmpty_) {
        mIsEmpty = mIsEmpty_;
        if (onSignedListener != null) {

            if (mIsEmpty) {
                onSignedListener.onClear();
            } else {
                onSignedListener.onSigned();
            }
        }
    }

    /**
     * Scales by display density and rounds to the nearest integer: 7 at density 2.625 gives
     * 18.375, returned as 18.
     */
    private int convertDpToPx(float dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    private boolean pointerIsNotPen() {
        return !isPointerPen && !SignaturePadConfiguration.isAllowNonPenPointer();
    }

    public void setOnSignedListener(OnSignedListener onSignedListener) {
        this.onSignedListener = onSignedListener;
    }

    /**
     * The SIGNATURE type uses the signature widths; any other type value, not only HANDWRITTEN,
     * uses the handwritten ones. This method is public so it can be rerun after the configuration
     * changes, and the maximum it sets also becomes the repaint margin in onTouchEvent.
     */
    public void setPenWidths() {

        if (SignaturePadConfiguration.getSignaturePadType() == SignaturePadConfiguration.SIGNATURE) {
            pointManager.setMinPenWidth(convertDpToPx(SignaturePadConfiguration.getMinPenWidhtPixelForSignature()));
            pointManager.setMaxPenWidth(convertDpToPx(SignaturePadConfiguration.getMaxPenWidthPixelForSignature()));
            maxPenWidthPx = convertDpToPx(SignaturePadConfiguration.getMaxPenWidthPixelForSignature());
        } else {
            pointManager.setMinPenWidth(convertDpToPx(SignaturePadConfiguration.getMinPenWidhtPixelForHandWritten()));
            pointManager.setMaxPenWidth(convertDpToPx(SignaturePadConfiguration.getMaxPenWidthPixelForHandWritten()));
            maxPenWidthPx = convertDpToPx(SignaturePadConfiguration.getMaxPenWidthPixelForHandWritten());
        }
    }

    /**
     * Ignored while the configuration flags a custom signature pad.
     */
    public void changePenColor(int penColorValue) {
        if (!SignaturePadConfiguration.isCustomSignaturePad()) {
            pointManager.setPenColor(penColorValue);
        }
    }

    /**
     * Rotates the whole view by the enum's degrees; a null orientation logs an error and leaves
     * the current rotation unchanged.
     */
    public void applyOrientation() {
        if (SignaturePadConfiguration.getOrientation() != null) {
            float rotation = SignaturePadConfiguration.getOrientation().getValue();
            setRotation(rotation);
        } else {
            Log.e("SignaturePad", "Orientation is null");
        }
    }
}
