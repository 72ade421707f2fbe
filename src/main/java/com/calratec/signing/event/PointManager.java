/*
 * Turns touch samples into a smoothed, variable-width ink stroke and keeps the unsmoothed samples
 * for export. Each addPoint call pushes a point into a short window. Once four points are present,
 * control points from neighbouring triples shape a cubic Bezier between the middle two, and its
 * width follows a filtered velocity. ImageManager receives both an SVG fragment and dots drawn on
 * its bitmap canvas. The same samples, minus consecutive repeats, go into rawSignatureData, which
 * SignatureManager encodes on demand for the ISO getters; points leaving the window are pooled and
 * reused.
 */
package com.calratec.signing.event;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.calratec.signing.utils.Bezier;
import com.calratec.signing.utils.ControlTimedPoints;
import com.calratec.signing.utils.TimedPoint;

import java.util.ArrayList;
import java.util.List;

public class PointManager {

    private ImageManager imageManager;
    /**
     * A sliding window of at most four points used to shape curves; after each drawn segment its
     * first point is removed and pooled.
     */
    private List<TimedPoint> visualPoints = new ArrayList<>();
    /**
     * Pool of spare TimedPoint objects: getNewPoint takes from its end and recyclePoint appends,
     * so a pooled object may be rewritten by any later allocation.
     */
    private List<TimedPoint> visualPointsCache = new ArrayList<>();
    /**
     * Single reused instances: each set call overwrites the previous result, so values must be
     * read out before the next call.
     */
    private Bezier mBezierCached = new Bezier();
    private ControlTimedPoints mControlTimedPointsCached = new ControlTimedPoints();
    private int maxPenWidth;
    private int minPenWidth;
    private RectF dirtyRect;
    /**
     * Unsmoothed samples for export; it is null until clear() or setRawSignatureData runs, and
     * both adding paths dereference it.
     */
    private List<TimedPoint> rawSignatureData;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Weight of the newest velocity in the exponential filter; with the default 0, new velocities
     * are ignored and the filtered value stays at its last value.
     */
    private float velocityFilterWeight;
    private float mLastVelocity;
    private float mLastWidth;
    private Paint paint;
    private View view;

    public PointManager(View view) {
        this.view = view;
        paint = new Paint();
        imageManager = new ImageManager(this.view, paint);

        dirtyRect = new RectF();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Starts a new signature with fresh lists, zero velocity and a middle width; a list returned
     * earlier by getRawSignatureData is not emptied. Both pen widths are ints, so the mean
     * truncates: min 3 and max 8 give 5.
     */
    public void clear() {
        visualPoints = new ArrayList<>();
        rawSignatureData = new ArrayList<>();
        mLastVelocity = 0;
        mLastWidth = (minPenWidth + maxPenWidth) / 2;
        imageManager.clear();
    }

    /**
     * Empties only the smoothing window, so the next addPoint starts a fresh curve by duplicating
     * its first point; raw data, velocity and width carry over.
     */
    public void clearVisualPoints(){
        visualPoints.clear();
    }

    public void setPenColor(int color) {
        this.paint.setColor(color);
    }

    public void draw(Canvas canvas) {
        imageManager.draw(canvas);
    }

    /**
     * A new SignatureManager is built on each call from the raw samples, the current view size and
     * the image DPI, so the output reflects the data at call time.
     */
    public byte[] getISO2007Data() {
        SignatureManager signatureManager = new SignatureManager(getRawSignatureData(),view.getWidth(), view.getHeight(),imageManager.getDpi());
        return signatureManager.getISO2007Data();
    }

    public byte[] getISO2014Data() {
        SignatureManager signatureManager = new SignatureManager(getRawSignatureData(),view.getWidth(), view.getHeight(),imageManager.getDpi());
        return signatureManager.getISO2014Data();
    }

    /**
     * Records a sample in the raw data only, with no drawing; the sample is dropped when
     * isDuplicate matches it against the last raw sample.
     */
    public void enrichRawSignature(float x, float y, float pressure,
                                   float azimuth,
                                   float altitude,
                                   long timestamp,
                                   boolean isPenDown) {
        TimedPoint possibleNewTimedPoint = new TimedPoint(x, y, pressure, azimuth, altitude, timestamp, isPenDown);
        if (!isDuplicate(possibleNewTimedPoint)) {
            rawSignatureData.add(possibleNewTimedPoint);
        }
    }

    /**
     * Reuses the last pooled point when one exists, rewriting its fields through setToPoint;
     * otherwise it allocates a new one.
     */
    private TimedPoint getNewPoint(float x, float y, float pressure, float azimuth, float altitude, long timestamp, boolean isPenDown) {
        final int mCacheSize = visualPointsCache.size();
        if (mCacheSize == 0) {
            return new TimedPoint(x, y, pressure, azimuth, altitude, timestamp,isPenDown);
        } else {
            TimedPoint timedPoint = visualPointsCache.remove(mCacheSize - 1);
            return timedPoint.setToPoint(x, y, pressure, azimuth, altitude, timestamp,isPenDown);
        }
    }

    private void recyclePoint(TimedPoint point) {
        visualPointsCache.add(point);
    }

    /**
     * Convenience overload that marks the point as pen down.
     */
    public void addPoint(float x, float y, float pressure, float azimuth, float altitude, long timestamp) {
        addPoint(x, y, pressure, azimuth, altitude, timestamp, true);
    }


    public void addPoint(float x, float y, float pressure, float azimuth, float altitude, long timestamp, boolean isPenDown) {
        TimedPoint newPoint = getNewPoint(x, y, pressure, azimuth, altitude, timestamp, isPenDown);
        addPoint(newPoint);
    }

    /**
     * Trace: the first point is duplicated, giving [p0, p0']; p1 makes three points and nothing is
     * drawn; p2 makes four and draws p0' to p1. Each later point draws the segment that ends at
     * the point before it, so a segment appears only after the point following it arrives.
     */
    private void addPoint(TimedPoint newPoint) {
        visualPoints.add(newPoint);

        // The raw list takes the clone rather than newPoint, because newPoint later goes back to
        // the pool and may be rewritten by getNewPoint.
        TimedPoint timedPoint = newPoint.clone();
        if (!isDuplicate(timedPoint)) {
            rawSignatureData.add(timedPoint);
        }

        final int mPointsCount = visualPoints.size();
        if (mPointsCount > 3) {
            ControlTimedPoints tmp = calculateCurveControlPoints(visualPoints.get(0), visualPoints.get(1), visualPoints.get(2));
            // c2 must be read out before the second calculation overwrites the shared
            // ControlTimedPoints. Of each triple, only the control lying on the segment between
            // window points 1 and 2 is used, and the other is pooled.
            TimedPoint c2 = tmp.c2;
            recyclePoint(tmp.c1);

            TimedPoint c3;
            tmp = calculateCurveControlPoints(visualPoints.get(1), visualPoints.get(2), visualPoints.get(3));
            c3 = tmp.c1;
            recyclePoint(tmp.c2);

            Bezier curve = mBezierCached.set(visualPoints.get(1), c2, c3, visualPoints.get(2));

            TimedPoint startPoint = curve.startPoint;
            TimedPoint endPoint = curve.endPoint;

            float velocity = endPoint.velocityFrom(startPoint);
            // A NaN velocity is replaced with 0 so that it cannot carry into mLastVelocity and
            // every later width.
            velocity = Float.isNaN(velocity) ? 0.0f : velocity;

            // Exponential smoothing: a weight of 0.9, a new velocity of 2 and a last velocity of 1
            // give 1.8 + 0.1 = 1.9.
            float filteredVelocity = (this.velocityFilterWeight * velocity)
                    + ((1 - getVelocityFilterWeight()) * this.getmLastVelocity());

            // The new width is a function of the velocity. Higher velocities
            // correspond to thinner strokes.
            float newWidth = strokeWidth(filteredVelocity);

            // The Bezier's width starts out as last curve's final width, and
            // gradually changes to the stroke width just calculated. The new
            // width calculation is based on the velocity between the Bezier's
            // start and end mPoints.
            addBezier(curve, getmLastWidth(), newWidth);

            setmLastVelocity(filteredVelocity);
            setmLastWidth(newWidth);

            // Remove the first element from the list,
            // so that we always have no more than 4 mPoints in mPoints array.
            recyclePoint(visualPoints.remove(0));

            // The controls are pooled only after addBezier has finished with them; mBezierCached
            // still references them until its next set call.
            recyclePoint(c2);
            recyclePoint(c3);

        } else if (mPointsCount == 1) {

            // Duplicate the first point
            TimedPoint firstPoint = visualPoints.get(0);
            // The copy goes straight into the window rather than through addPoint, so it adds no
            // raw sample, and the first drawn curve starts at the first point.
            visualPoints.add(getNewPoint(firstPoint.x, firstPoint.y,
                    firstPoint.pressure,
                    firstPoint.azimuth,
                    firstPoint.altitude
                    , firstPoint.timestamp,
                    firstPoint.penDown));
        }
    }

    /**
     * Compares only with the last raw sample, on position, pressure, azimuth and altitude.
     * Timestamp and pen state are ignored, so a pen-up at the same spot with equal values is
     * dropped too. An empty list never holds a duplicate.
     */
    private boolean isDuplicate(TimedPoint possibleDuplicate) {
        if (rawSignatureData.size() <= 0) {
            return false;
        } else {
            TimedPoint lastPoint = rawSignatureData.get(rawSignatureData.size() - 1);
            return lastPoint.x == possibleDuplicate.x &&
                    lastPoint.y == possibleDuplicate.y &&
                    lastPoint.pressure == possibleDuplicate.pressure &&
                    lastPoint.azimuth == possibleDuplicate.azimuth &&
                    lastPoint.altitude == possibleDuplicate.altitude;
        }
    }

    private void addBezier(Bezier curve, float startWidth, float endWidth) {
        // The SVG gets one averaged width for the whole curve, while the bitmap gets a width for
        // each dot.
        imageManager.appendSvgBuilder(curve, (startWidth + endWidth) / 2);

        ensureSignatureBitmap();
        // The width is restored after the loop so that the last dot's width does not stay on
        // paint.
        float originalWidth = paint.getStrokeWidth();
        float widthDelta = endWidth - startWidth;
        // One dot per unit of length, rounded up, so a curve shorter than 1 still draws its start.
        // The loop stops before t=1, so the end point is left for the next segment.
        float drawSteps = (float) Math.ceil(curve.length());

        for (int i = 0; i < drawSteps; i++) {
            // Calculate the Bezier (x, y) coordinate for this step.
            float t = i / drawSteps;
            float tt = t * t;
            float ttt = tt * t;
            float u = 1 - t;
            float uu = u * u;
            float uuu = uu * u;

            // Cubic Bernstein form of the curve at parameter t.
            float x = uuu * curve.startPoint.x;
            x += 3 * uu * t * curve.control1.x;
            x += 3 * u * tt * curve.control2.x;
            x += ttt * curve.endPoint.x;

            float y = uuu * curve.startPoint.y;
            y += 3 * uu * t * curve.control1.y;
            y += 3 * u * tt * curve.control2.y;
            y += ttt * curve.endPoint.y;

            // The width follows t cubed, so it stays near startWidth for most of the curve: start
            // 4, end 2 and t 0.5 give 4 - 0.125 * 2 = 3.75.
            float strokeWidth = startWidth + ttt * widthDelta;
            paint.setStrokeWidth(strokeWidth);
            imageManager.getSignatureBitmapCanvas().drawPoint(x, y, paint);
            expandDirtyRect(x, y);
        }

        paint.setStrokeWidth(originalWidth);
    }

    /**
     * Shifts the two segment midpoints so that the point dividing them in the ratio of the segment
     * lengths lands on s2. Example: s1 (0,0), s2 (2,0) and s3 (2,2) give m1 (1,0), m2 (2,1), k
     * 0.5, cm (1.5,0.5), a shift of (0.5,-0.5), and controls (1.5,-0.5) and (2.5,0.5). The result
     * lives in the shared mControlTimedPointsCached.
     */
    private ControlTimedPoints calculateCurveControlPoints(TimedPoint s1,
                                                           TimedPoint s2,
                                                           TimedPoint s3) {

        float dx1 = s1.x - s2.x;
        float dy1 = s1.y - s2.y;

        float dx2 = s2.x - s3.x;
        float dy2 = s2.y - s3.y;

        float m1X = (s1.x + s2.x) / 2.0f;
        float m1Y = (s1.y + s2.y) / 2.0f;

        float m2X = (s2.x + s3.x) / 2.0f;
        float m2Y = (s2.y + s3.y) / 2.0f;

        float m1Pressure = (s1.pressure + s2.pressure) / 2.0f;
        float m2Pressure = (s2.pressure + s3.pressure) / 2.0f;

        float m1Azimuth = (s1.azimuth + s2.azimuth) / 2.0f;
        float m2Azimuth = (s2.azimuth + s3.azimuth) / 2.0f;

        float m1Altitude = (s1.altitude + s2.altitude) / 2.0f;
        float m2Altitude = (s2.altitude + s3.altitude) / 2.0f;

        float length1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float length2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

        float dxm = (m1X - m2X);
        float dym = (m1Y - m2Y);

        float k = length2 / (length1 + length2);
        // When both segments have zero length, k is 0/0; it is then set to 0, the shift becomes
        // zero, and the controls sit on the midpoints.
        if (Float.isNaN(k)) k = 0.0f;

        float cmX = m2X + dxm * k;
        float cmY = m2Y + dym * k;

        float tx = s2.x - cmX;
        float ty = s2.y - cmY;

        // Both controls take s1's timestamp and pen state, while their pressure, azimuth and
        // altitude are segment averages.
        return mControlTimedPointsCached.set(getNewPoint(m1X + tx, m1Y + ty,m1Pressure,m1Azimuth,m1Altitude,s1.timestamp,s1.penDown),
                getNewPoint(m2X + tx, m2Y + ty,m2Pressure,m2Azimuth,m2Altitude,s1.timestamp,s1.penDown));

    }

    private float strokeWidth(float velocity) {
        // Faster strokes are thinner, with a floor at the minimum: max 8 and min 3 with velocity 1
        // give 4, and velocity 3 gives 2, which is raised to 3.
        return Math.max(this.getMaxPenWidth() / (velocity + 1), getMinPenWidth());
    }

    /**
     * Grows the rectangle in place to include the point; one else-if per axis is enough while left
     * is at most right and top is at most bottom.
     */
    private void expandDirtyRect(float historicalX, float historicalY) {
        if (historicalX < getDirtyRect().left) {
            getDirtyRect().left = historicalX;
        } else if (historicalX > getDirtyRect().right) {
            getDirtyRect().right = historicalX;
        }

        if (historicalY < getDirtyRect().top) {
            getDirtyRect().top = historicalY;
        } else if (historicalY > getDirtyRect().bottom) {
            getDirtyRect().bottom = historicalY;
        }
    }

    /**
     * Sets the rectangle to span the last recorded touch and this event; mLastTouchX and
     * mLastTouchY change only through their setters, so callers must keep them current.
     */
    public void resetDirtyRect(float eventX, float eventY) {
        getDirtyRect().left = Math.min(this.getmLastTouchX(), eventX);
        getDirtyRect().right = Math.max(this.getmLastTouchX(), eventX);
        getDirtyRect().top = Math.min(this.getmLastTouchY(), eventY);
        getDirtyRect().bottom = Math.max(this.getmLastTouchY(), eventY);
    }

    public void ensureSignatureBitmap() {
        imageManager.ensureSignatureBitmap();
    }

    public Bitmap getTransparentSignatureBitmap() {
        return imageManager.getTransparentSignatureBitmap();
    }

    public Bitmap getTransparentSignatureBitmap(boolean trimBlankSpace) {
        return imageManager.getTransparentSignatureBitmap(trimBlankSpace);
    }

    public Bitmap getSignatureAsBitmap() {
        return imageManager.getSignatureAsBitmap();
    }

    public byte[] getSignatureAsJPEG() {
        return imageManager.getSignatureAsJPEG();
    }

    public byte[] getSignatureAsJPEG(boolean trimBlankSpace) {
        return imageManager.getSignatureAsJPEG(trimBlankSpace);
    }

    public String getSignatureSvg() {
        return imageManager.getSignatureSvg();
    }

    public float getVelocityFilterWeight() {
        return velocityFilterWeight;
    }

    public void setVelocityFilterWeight(float velocityFilterWeight) {
        this.velocityFilterWeight = velocityFilterWeight;
    }

    public float getmLastVelocity() {
        return mLastVelocity;
    }

    public void setmLastVelocity(float mLastVelocity) {
        this.mLastVelocity = mLastVelocity;
    }

    public float getmLastWidth() {
        return mLastWidth;
    }

    public void setmLastWidth(float mLastWidth) {
        this.mLastWidth = mLastWidth;
    }

    public int getMinPenWidth() {
        return minPenWidth;
    }

    public void setMinPenWidth(int minPenWidth) {
        this.minPenWidth = minPenWidth;
    }

    public int getMaxPenWidth() {
        return maxPenWidth;
    }

    public void setMaxPenWidth(int maxPenWidth) {
        this.maxPenWidth = maxPenWidth;
    }

    public float getmLastTouchX() {
        return mLastTouchX;
    }

    public void setmLastTouchX(float mLastTouchX) {
        this.mLastTouchX = mLastTouchX;
    }

    public float getmLastTouchY() {
        return mLastTouchY;
    }

    public void setmLastTouchY(float mLastTouchY) {
        this.mLastTouchY = mLastTouchY;
    }

    /**
     * Returns the live rectangle, which expandDirtyRect and resetDirtyRect change in place.
     */
    public RectF getDirtyRect() {
        return dirtyRect;
    }

    /**
     * Returns the list itself; later samples are appended to it until clear() swaps in a new one.
     */
    public List<TimedPoint> getRawSignatureData() {
        return rawSignatureData;
    }

    public void setRawSignatureData(List<TimedPoint> rawSignatureData) {
        this.rawSignatureData = rawSignatureData;
    }

    public Bitmap getSignatureBitmap() {
        return imageManager.getSignatureBitmap();
    }

    public Canvas getSignatureBitmapCanvas() {
        return imageManager.getSignatureBitmapCanvas();
    }
}
