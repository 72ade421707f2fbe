package com.calratec.pdfviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;

import java.util.LinkedList;

/**
 * Shows the pages of its adapter one after another (vertically, or horizontally when so
 * configured): the current page and its two neighbours are laid out with layout(), so each page's
 * getLeft()/getTop() is its place on screen. Drag to pan or move to the next page, fling, pinch to
 * zoom the current page. Subclasses hear of it through the protected hooks.
 */
public abstract class ReaderView extends AdapterView<Adapter>
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Runnable {
    private static final int GAP = 20;
    private static final float MAX_SCALE = 5.0f;
    private static final int FRAME_MS = 16;

    public static abstract class ViewMapper {
        public abstract void applyToView(View view);
    }

    private final boolean horizontal = PdfViewerConfiguration.isPdfPageDirectionHorizontal();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final Scroller scroller;
    /** Attached pages by index: the current one and its neighbours. */
    private final SparseArray<View> childViews = new SparseArray<>(3);
    private final LinkedList<View> viewCache = new LinkedList<>();
    private Adapter adapter;
    private int current;
    private float scale = 1f;
    /** Top left corner of the current page in this view. */
    private int pageX, pageY;
    private boolean placeCurrent, settlePending, touching, moving;

    public ReaderView(Context context) {
        this(context, null);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        scroller = new Scroller(context);
        setBackgroundColor(PdfViewerConfiguration.getBackgroundColor());
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Drops every page view, recycled ones too: they belong to the previous adapter's document.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        discardChildren();
        viewCache.clear();
        this.adapter = adapter;
        current = 0;
        restart();
    }

    @Override
    public View getSelectedView() {
        return getDisplayedView();
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public View getDisplayedView() {
        return childViews.get(current);
    }

    public View getView(int index) {
        return childViews.get(index);
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public boolean goToPage(int page) {
        if (page < 0 || page >= getPageCount())
            return false;
        setDisplayedViewIndex(page);
        return true;
    }

    public void setDisplayedViewIndex(int index) {
        if (index < 0 || index >= getPageCount() || index == current)
            return;
        unsettle();
        moveTo(index);
        placeCurrent = true;
        settlePending = true;
        requestLayout();
    }

    public void smartMoveForwards() {
        smartMove(1);
    }

    public void smartMoveBackwards() {
        smartMove(-1);
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < childViews.size(); i++)
            mapper.applyToView(childViews.valueAt(i));
    }

    public void resetupChildren() {
        for (int i = 0; i < childViews.size(); i++)
            onChildSetup(childViews.keyAt(i), childViews.valueAt(i));
    }

    /**
     * Back to the unzoomed current page at its start, with fresh page views.
     */
    public void refresh(boolean reflow) {
        for (int i = 0; i < childViews.size(); i++)
            viewCache.add(childViews.valueAt(i));
        discardChildren();
        restart();
    }

    protected void onChildSetup(int i, View v) {
    }

    protected void onMoveToChild(int i) {
    }

    protected void onMoveOffChild(int i) {
    }

    protected void onSettle(View v) {
    }

    protected void onUnsettle(View v) {
    }

    protected void onNotInUse(View v) {
    }

    protected void onScaleChild(View v, Float scale) {
    }

    /**
     * Every touch goes to the scale and gesture detectors and is consumed, whatever onDown says.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            settlePending |= moving;
            requestLayout();
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scroller.forceFinished(true);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        unsettle();
        pageX -= (int) distanceX;
        pageY -= (int) distanceY;
        crossPages();
        requestLayout();
        return true;
    }

    /**
     * Flings the page within its bounds, or to the neighbouring page when it already rests at its
     * edge in the paging direction.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        View v = getDisplayedView();
        if (v == null)
            return true;
        unsettle();
        int[] bx = bounds(getWidth(), v.getWidth());
        int[] by = bounds(getHeight(), v.getHeight());
        float along = horizontal ? velocityX : velocityY;
        float across = horizontal ? velocityY : velocityX;
        int pos = horizontal ? pageX : pageY;
        int[] b = horizontal ? bx : by;
        int target = current + (along < 0 ? 1 : -1);
        if (Math.abs(along) > Math.abs(across) && (along < 0 ? pos <= b[0] : pos >= b[1])
                && target >= 0 && target < getPageCount()) {
            setDisplayedViewIndex(target);
            return true;
        }
        scroller.fling(pageX, pageY, (int) velocityX, (int) velocityY, bx[0], bx[1], by[0], by[1]);
        removeCallbacks(this);
        postDelayed(this, FRAME_MS);
        return true;
    }

    /** One step of a fling. */
    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            pageX = scroller.getCurrX();
            pageY = scroller.getCurrY();
            postDelayed(this, FRAME_MS);
        } else if (!touching) {
            settlePending = true;
        }
        requestLayout();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        unsettle();
        return true;
    }

    /**
     * Zooms the current page between 1 and MAX_SCALE, keeping the focus point in place.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float old = scale;
        scale = Math.min(Math.max(scale * detector.getScaleFactor(), 1f), MAX_SCALE);
        View v = getDisplayedView();
        if (v != null && scale != old) {
            float ratio = scale / old;
            pageX = (int) (detector.getFocusX() - (detector.getFocusX() - pageX) * ratio);
            pageY = (int) (detector.getFocusY() - (detector.getFocusY() - pageY) * ratio);
            onScaleChild(v, scale);
            requestLayout();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Page views need a parent with a size: they allocate bitmaps of it.
        if (adapter == null || getWidth() == 0 || getHeight() == 0 || getPageCount() == 0)
            return;
        boolean resting = !touching && scroller.isFinished();

        // The current page is obtained last: the adapter passes later settings to the view it
        // handed out last.
        for (int d : new int[]{-1, 1, 0}) {
            if (current + d >= 0 && current + d < getPageCount())
                obtain(current + d);
        }
        View cur = childViews.get(current);
        int w = cur.getMeasuredWidth();
        int h = cur.getMeasuredHeight();
        int[] bx = bounds(getWidth(), w);
        int[] by = bounds(getHeight(), h);
        if (placeCurrent) {
            // start of the page in the paging direction, centred across it
            pageX = horizontal ? bx[1] : (getWidth() - w) / 2;
            pageY = horizontal ? (getHeight() - h) / 2 : by[1];
            placeCurrent = false;
        }
        if (resting) {
            pageX = Math.min(Math.max(pageX, bx[0]), bx[1]);
            pageY = Math.min(Math.max(pageY, by[0]), by[1]);
        }
        cur.layout(pageX, pageY, pageX + w, pageY + h);

        for (int d = -1; d <= 1; d += 2) {
            if (current + d < 0 || current + d >= getPageCount())
                continue;
            View n = childViews.get(current + d);
            int nw = n.getMeasuredWidth();
            int nh = n.getMeasuredHeight();
            int nx = horizontal ? (d > 0 ? pageX + w + GAP : pageX - GAP - nw) : pageX + (w - nw) / 2;
            int ny = horizontal ? pageY + (h - nh) / 2 : (d > 0 ? pageY + h + GAP : pageY - GAP - nh);
            n.layout(nx, ny, nx + nw, ny + nh);
        }

        for (int i = childViews.size() - 1; i >= 0; i--) {
            if (Math.abs(childViews.keyAt(i) - current) > 1) {
                View v = childViews.valueAt(i);
                childViews.removeAt(i);
                removeViewInLayout(v);
                onNotInUse(v);
                viewCache.add(v);
            }
        }

        if (settlePending && resting) {
            settlePending = false;
            moving = false;
            final View settled = cur;
            post(new Runnable() {
                @Override
                public void run() {
                    if (settled == getDisplayedView())
                        onSettle(settled);
                }
            });
        }
    }

    /** The page view for an index, attached and measured at the current scale. */
    private View obtain(int index) {
        View v = childViews.get(index);
        if (v == null) {
            v = adapter.getView(index, viewCache.poll(), this);
            LayoutParams params = v.getLayoutParams();
            addViewInLayout(v, 0, params != null ? params : generateDefaultLayoutParams(), true);
            childViews.put(index, v);
            onChildSetup(index, v);
        }
        v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        if (scale != 1f) {
            v.measure(MeasureSpec.makeMeasureSpec((int) (v.getMeasuredWidth() * scale), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) (v.getMeasuredHeight() * scale), MeasureSpec.EXACTLY));
        }
        return v;
    }

    /**
     * While dragging, the neighbour becomes the current page once the current page's
     * far edge has passed the middle of the view; the neighbour keeps its place on screen.
     */
    private void crossPages() {
        View cur = childViews.get(current);
        if (cur == null)
            return;
        int middle = (horizontal ? getWidth() : getHeight()) / 2;
        int start = horizontal ? pageX : pageY;
        int end = start + (horizontal ? cur.getMeasuredWidth() : cur.getMeasuredHeight());
        int d = end + GAP / 2 < middle ? 1 : start - GAP / 2 > middle ? -1 : 0;
        View next = d == 0 ? null : childViews.get(current + d);
        if (next != null && next.getWidth() > 0) {
            pageX += next.getLeft() - cur.getLeft();
            pageY += next.getTop() - cur.getTop();
            moveTo(current + d);
        }
    }

    private void smartMove(int d) {
        View v = getDisplayedView();
        if (v == null)
            return;
        int screen = horizontal ? getWidth() : getHeight();
        // how much of the page lies beyond the screen edge in the direction of the move
        int beyond = d > 0 ? (horizontal ? v.getRight() : v.getBottom()) - screen : -(horizontal ? v.getLeft() : v.getTop());
        if (beyond > 0) {
            unsettle();
            int step = Math.min(beyond, screen * 9 / 10);
            if (horizontal)
                pageX -= d * step;
            else
                pageY -= d * step;
            settlePending = true;
            requestLayout();
        } else {
            setDisplayedViewIndex(current + d);
        }
    }

    private void moveTo(int index) {
        onMoveOffChild(current);
        current = index;
        onMoveToChild(index);
    }

    private void unsettle() {
        if (!moving) {
            moving = true;
            View v = getDisplayedView();
            if (v != null)
                onUnsettle(v);
        }
    }

    private void discardChildren() {
        scroller.forceFinished(true);
        for (int i = 0; i < childViews.size(); i++)
            onNotInUse(childViews.valueAt(i));
        childViews.clear();
        removeAllViewsInLayout();
    }

    private void restart() {
        scale = 1f;
        placeCurrent = true;
        settlePending = true;
        requestLayout();
        invalidate();
    }

    /** Allowed positions {min, max} of a page edge: centred when it fits, else kept covering the screen. */
    private static int[] bounds(int screen, int size) {
        return size <= screen ? new int[]{(screen - size) / 2, (screen - size) / 2} : new int[]{screen - size, 0};
    }
}
