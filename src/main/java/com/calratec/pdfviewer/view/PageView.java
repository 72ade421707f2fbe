/*
 * Shows one PDF page as a stack of child views and paints form fields over it. setPage fits the
 * page to the parent and fetches links in the background. It renders the whole page into
 * mEntireBm, also in the background, and adds an overlay that paints search hits, link boxes,
 * selected text and ink. When that render lands, updateHq renders a sharper patch of the visible
 * area into mPatchBm while zoomed. dispatchDraw then paints the static template's signature,
 * image, OCR, biometric, photo evidence and button areas over the children. Subclasses supply
 * rendering, text, links and the core.
 */
package com.calratec.pdfviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calratec.pdfviewer.base.OpaqueImageView;
import com.calratec.pdfviewer.base.TextProcessor;
import com.calratec.pdfviewer.base.TextSelector;
import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.pdfviewer.configuration.SignAreaConfiguration;
import com.calratec.pdfviewer.core.Annotation;
import com.calratec.pdfviewer.core.LinkInfo;
import com.calratec.pdfviewer.core.PDFCore;
import com.calratec.pdfviewer.core.TextWord;
import com.calratec.pdfviewer.event.PdfEventListener;
import com.calratec.pdfviewer.event.SignaturePadListener;
import com.calratec.pdfviewer.listener.ButtonClickEventListener;
import com.calratec.pdfviewer.listener.OnClickBiometric;
import com.calratec.pdfviewer.listener.OnClickImageField;
import com.calratec.pdfviewer.listener.OnClickOcr;
import com.calratec.pdfviewer.listener.OnClickPhotoEvidence;
import com.calratec.pdfviewer.listener.OnClickSignature;
import com.calratec.pdfviewer.task.AsyncTask;
import com.calratec.pdfviewer.task.CancellableAsyncTask;
import com.calratec.pdfviewer.task.CancellableTaskDefinition;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.signing.R;
import com.calratec.signing.model.PdfBiometricFieldModel;
import com.calratec.signing.model.PdfButtonFieldModel;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfFreeImageDataModel;
import com.calratec.signing.model.PdfFreeImageFieldModel;
import com.calratec.signing.model.PdfImageDataModel;
import com.calratec.signing.model.PdfImageFieldModel;
import com.calratec.signing.model.PdfOcrFieldModel;
import com.calratec.signing.model.PdfPhotoEvidenceFieldModel;
import com.calratec.signing.model.PdfSignArea;
import com.calratec.signing.model.PdfSignCanvasArea;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply page rendering, links, text, markup and the PDF core, while this class keeps
 * the child views, bitmaps and task state for the page in mPageNumber, which is zero-based,
 * whereas template rectangles number their pages from one.
 */
public abstract class PageView extends ViewGroup {
    /**
     * Ink stroke width in page units; the overlay multiplies it by the page-to-view scale, so
     * strokes grow with zoom: at scale 2 a stroke is 20 pixels wide and a single-point mark is a
     * filled circle of radius 10.
     */
    private static final float INK_THICKNESS = 10.0f;
    private static final int BACKGROUND_COLOR = Color.WHITE;
    private static final int LINK_COLOR = -2136182235;
    private static final int BOX_COLOR = -12303105;
    private static final int INK_COLOR = Color.RED;
    private static final int HIGHLIGHT_COLOR = -2145029460;
    /**
     * Milliseconds passed to postDelayed before the busy spinner becomes visible, so a full-page
     * render that finishes within 200 ms never shows it.
     */
    private static final int PROGRESS_DIALOG_DELAY = 200;
    private static final String TAG = "PAGEVIEW";
    /**
     * The status icons are static and decoded only once, by the first constructor that finds them
     * null; every PageView created afterwards draws the same bitmap objects.
     */
    private static Bitmap ocrIconProgress, biometricIconProgress, photoEvidenceIconProgress, ocrIconSuccess, biometricIconSuccess, photoEvidenceIconSuccess;
    protected final Context mContext;
    protected int mPageNumber;
    protected float mSourceScale;
    protected Point mSize;
    /**
     * These styling values are read from PdfViewerConfiguration once, when the instance is
     * created, so a configuration change made later reaches only page views created after it.
     */
    private boolean borderlessSignatureRectangle = PdfViewerConfiguration.doesBorderlessSignatureRectangle();
    private String clickHere = PdfViewerConfiguration.getSignatureClickHereText();
    private float textFontRatio = PdfViewerConfiguration.getSignatureTextFontRatio();
    private int rectangleColor = PdfViewerConfiguration.getSignatureRectangleColor();
    private int borderRectangleColor = PdfViewerConfiguration.getSignatureRectangleBorderColor();
    private int textColor = PdfViewerConfiguration.getSignatureTextColor();
    private int buttonRectangleColor = PdfViewerConfiguration.getButtonRectangleColor();
    private int buttonTextColor = PdfViewerConfiguration.getButtonTextColor();
    private int signaturePadBorderThickness = PdfViewerConfiguration.getSignaturePadBorderThickness();
    private boolean containsSignatureName = PdfViewerConfiguration.isShowingSignatureName();
    /**
     * Parent size passed to the constructor; it sizes the full-page bitmap, bounds the
     * fit-to-screen scale in setPage, limits the busy indicator in onMeasure and is the visible
     * area intersected in updateHq.
     */
    private Point mParentSize;
    /**
     * mEntireBm holds the render of the whole page at mSize, and mEntireMat stretches that render
     * to the laid-out size in onLayout.
     */
    private Bitmap mEntireBm;
    private Matrix mEntireMat;
    private AsyncTask<Void, Void, TextWord[][]> mGetText;
    private AsyncTask<Void, Void, LinkInfo[]> mGetLinkInfo;
    private CancellableAsyncTask<Void, Void> mDrawEntire;
    /**
     * Bitmap received from the caller as sharedHqBm; while zoomed it receives the high-resolution
     * render of the visible region, and mPatchArea and mPatchViewSize record which region and
     * which view size that render belongs to.
     */
    private Bitmap mPatchBm;
    private CancellableAsyncTask<Void, Void> mDrawPatch;
    private Rect mPatchArea;
    private Point mPatchViewSize;
    protected LinkInfo[] mLinks;
    /**
     * Search hit rectangles in page coordinates; the overlay scales them to view pixels on each
     * draw.
     */
    private RectF mSearchBoxes[];
    /**
     * Ink strokes in drawing order, one list of page-coordinate points per stroke; startDraw opens
     * a stroke with one point and continueDraw appends to the last one.
     */
    protected ArrayList<ArrayList<PointF>> mDrawing;
    private View mSearchView;
    private boolean mIsBlank;
    private boolean mHighlightLinks;
    private ImageView mEntire;
    private ImageView mPatch;
    private ProgressBar mBusyIndicator;
    private final Handler mHandler;
    private RectF mSelectBox;
    private TextWord mText[][];
    private RectF mItemSelectBox;
    /**
     * Static, so the template assigned by any constructor or by setTemplate is the one every
     * PageView in the process reads when finding field areas.
     */
    private static Template template;
    private OnClickSignature onClickSignature;
    private List<TemplatePdfSignature> signatures;
    private OnClickOcr onClickOcr;
    private OnClickBiometric onClickBiometric;
    private PdfEventListener pdfEventListener;
    private ButtonClickEventListener buttonClickEventListener;
    private SignaturePadListener signaturePadListener;
    private OnClickPhotoEvidence onClickPhotoEvidence;
    private OnClickImageField onClickImage;
    private OnClickFreeImageField onClickFreeImage;
    /**
     * Static page-visit state shared by all instances: shownPage is the last page logged to the
     * audit trail (-1 for none), and pageLoaded stops updateHq from logging again until removeHq
     * or releaseBitmaps clears it.
     */
    private static boolean pageLoaded=false;
    private static int shownPage=-1;
    /**
     * ocrStatus is keyed by OCR area id, photoEvidenceStatus by photo evidence area id, and
     * biometricStatus by the signature id of the biometric field; dispatchDraw reads them to
     * choose between the success and the progress icon.
     */
    private HashMap<String, Boolean> ocrStatus;
    private HashMap<String, String> biometricStatus;
    private HashMap<String, String> photoEvidenceStatus;
    private PdfDataModel pdfData;
    private AuditTrail auditTrail;
    protected float parentScaleX;
    protected float parentScaleY;

    /**
     * The Handler binds to the constructing thread's Looper, so construction must happen on a
     * thread that has one, normally the main thread, where the delayed busy-indicator runnable
     * will later run.
     */
    public PageView(Context c, Point parentSize, Bitmap sharedHqBm, AuditTrail auditTrail, Template template, PdfDataModel pdfData, float scaleX, float scaleY) {
        super(c);
        mContext = c;
        mHandler = new Handler();
        mParentSize = parentSize;
        parentScaleX = scaleX;
        parentScaleY = scaleY;
        setBackgroundColor(BACKGROUND_COLOR);
        // Allocated at full parent size with four bytes per pixel: a 1080 by 1920 parent takes
        // 1080 × 1920 × 4 = 8,294,400 bytes.
        mEntireBm = Bitmap.createBitmap(parentSize.x, parentSize.y,
                Bitmap.Config.ARGB_8888);
        mPatchBm = sharedHqBm;
        mEntireMat = new Matrix();
        this.auditTrail = auditTrail;
        // Assigns the static field, so this replaces the template for every page view already
        // created.
        this.template = template;
        this.pdfData = pdfData;

        // set ocr, biometric and photoevidence icons
        if(ocrIconProgress == null)
            ocrIconProgress = BitmapFactory.decodeResource(getResources(), R.drawable.icon_idcard_notapproved);
        if(ocrIconSuccess == null)
            ocrIconSuccess = BitmapFactory.decodeResource(getResources(), R.drawable.icon_idcard_approved);
        if(biometricIconProgress == null)
            biometricIconProgress = BitmapFactory.decodeResource(getResources(), R.drawable.icon_biometric_notapproved);
        if(biometricIconSuccess == null)
            biometricIconSuccess = BitmapFactory.decodeResource(getResources(), R.drawable.icon_biometric_approved);
        if(photoEvidenceIconProgress == null)
            photoEvidenceIconProgress = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_notapproved);
        if(photoEvidenceIconSuccess == null)
            photoEvidenceIconSuccess = BitmapFactory.decodeResource(getResources(), R.drawable.icon_photo_approved);
    }

    /**
     * Sizes the text so it fits a box of desiredWidth by desiredHeight: it measures the text at
     * size 48, scales that size by each dimension's ratio and keeps the smaller. With bounds of
     * 200 by 30 and a 100 by 20 box, width gives 48 × 100 / 200 = 24 and height gives 48 × 20 / 30
     * = 32, so the size becomes 24.
     */
    public static void setTextSizeForWidth(Paint paint, float desiredWidth, float desiredHeight, String text) {
        final float testTextSize = 48f;
        paint.setTextSize(testTextSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Calculate the desired size as a proportion of our testTextSize.
        float desiredTextSizeFromWidth = (testTextSize * desiredWidth) / bounds.width();
        float desiredTextSizeFromHeight = (testTextSize * desiredHeight) / bounds.height();
        // Set the paint for that size.
        paint.setTextSize(Math.min(desiredTextSizeFromWidth, desiredTextSizeFromHeight));
    }

    /**
     * Returns the view to a blank state between pages by clearing both images, search, link,
     * selection and text data and setting the page to 0. mSize keeps its last value and falls back
     * to the parent size only when it was never set; mDrawing is left as it is.
     */
    private void reinit() {
        mIsBlank = true;
        mPageNumber = 0;

        if (mSize == null)
            mSize = mParentSize;

        if (mEntire != null) {
            mEntire.setImageBitmap(null);
            mEntire.invalidate();
        }

        if (mPatch != null) {
            mPatch.setImageBitmap(null);
            mPatch.invalidate();
        }

        mPatchViewSize = null;
        mPatchArea = null;
        mSearchBoxes = null;
        mLinks = null;
        mSelectBox = null;
        mText = null;
        mItemSelectBox = null;

        // The next page's text is fetched anew; a fetch still running is for the old page.
        if (mGetText != null) {
            mGetText.cancel(false);
            mGetText = null;
        }
    }

    /**
     * Resets the page and removes the busy indicator but keeps both bitmaps, so a later blank or
     * setPage can reuse the view.
     */
    public void releaseResources() {
        Log.d(TAG, "Release Resources");

        reinit();

        if (mBusyIndicator != null) {
            removeView(mBusyIndicator);
            mBusyIndicator = null;
        }
    }

    /**
     * Resets the shared audit state so the next page shown is logged anew, then recycles both
     * bitmaps and nulls the fields; the completion handlers in setPage and update check mEntireBm
     * for null before showing it.
     */
    public void releaseBitmaps() {
        Log.d(TAG, "Release Bitmap");
        pageLoaded=false;
        shownPage=-1;
        reinit();

        if (mEntireBm != null) {
            // Locking on the bitmap object makes recycling wait for any code that holds the same
            // lock on it.
            synchronized (mEntireBm) {
                if (!mEntireBm.isRecycled()) {
                    mEntireBm.recycle();
                }
                mEntireBm = null;
            }
        }

        // mPatchBm came from the caller, so recycling it also affects every other holder of that
        // same bitmap object.
        if (mPatchBm != null) {
            synchronized (mPatchBm) {
                if (!mPatchBm.isRecycled())
                    mPatchBm.recycle();
                mPatchBm = null;
            }
        }
    }

    /**
     * Shows an empty white page for the given page number; unlike setPage, the busy indicator is
     * added visible at once, without the 200 ms delay.
     */
    public void blank(int page) {
        Log.d(TAG, "Blank Page");
        reinit();
        mPageNumber = page;

        if (mBusyIndicator == null) {
            mBusyIndicator = new ProgressBar(mContext);
            mBusyIndicator.setIndeterminate(true);
            mBusyIndicator.setBackgroundResource(R.drawable.busy);
            addView(mBusyIndicator);
        }

        setBackgroundColor(BACKGROUND_COLOR);
    }

    /**
     * Starts showing a page whose size in page units is size. Link retrieval and a full-page
     * render run as background tasks, and the render's completion hands off to updateHq, which
     * needs the view's position from layout. The overlay view is created on the first call only
     * and reused for later pages.
     */
    public void setPage(int page, PointF size) {

        Log.d(TAG, "SET PAGE:" + page);
        mIsBlank = false;
        if (mSearchView != null)
        {
            mSearchView.invalidate();
        }


        mPageNumber = page;

        if (mEntire == null) {
            mEntire = new OpaqueImageView(mContext);
            mEntire.setScaleType(ImageView.ScaleType.MATRIX);
            addView(mEntire);
        }

        // Calculate scaled size that fits within the screen limits
        // This is the size at which we render the page
        mSourceScale = Math.min(mParentSize.x / size.x, mParentSize.y / size.y);
        // Example: a 595 by 842 page in a 1080 by 1920 parent gives min(1080/595, 1920/842) =
        // min(1.815, 2.280) = 1.815, so with both parent scales at 1 the render size is roughly
        // 1080 by 1528. Width is multiplied by parentScaleY and height by parentScaleX.
        Point newSize = new Point((int) (size.x * mSourceScale * parentScaleY), (int) (size.y * mSourceScale * parentScaleX));
        mSize = newSize;

        mEntire.setImageBitmap(null);
        mEntire.invalidate();

        // Get the link info in the background
        mGetLinkInfo = new AsyncTask<Void, Void, LinkInfo[]>() {
            protected LinkInfo[] doInBackground(Void... v) {
                return getLinkInfo();
            }

            // mLinks is set on the UI thread when the task completes, so link boxes appear on an
            // overlay redraw after that, not necessarily on the first one.
            protected void onPostExecute(LinkInfo[] v) {
                mLinks = v;
                if (mSearchView != null)
                    mSearchView.invalidate();
            }
        };
        mGetLinkInfo.execute();

        // Render the page in the background
        CancellableTaskDefinition<Void, Void> drawPageTask = getDrawPageTask(mEntireBm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
        showOutOfMemoryToast(drawPageTask);

        // onPreExecute and onPostExecute run on the UI thread around the background draw into
        // mEntireBm, so the image view is cleared before the render and given the bitmap only once
        // it is complete.
        mDrawEntire = new CancellableAsyncTask<Void, Void>(drawPageTask) {

            public void onPreExecute() {
                setBackgroundColor(BACKGROUND_COLOR);
                if (mEntire != null) {
                    mEntire.setImageBitmap(null);
                    mEntire.invalidate();
                }
                // Show the busy indicator after a short delay
                if (mBusyIndicator == null) {
                    mBusyIndicator = new ProgressBar(mContext);
                    mBusyIndicator.setIndeterminate(true);
                    mBusyIndicator.setBackgroundResource(R.drawable.busy);
                    addView(mBusyIndicator);
                    // Added invisible so it already has its place in layout; the posted runnable
                    // shows it after PROGRESS_DIALOG_DELAY only if onPostExecute has not yet
                    // removed it and set the field to null.
                    mBusyIndicator.setVisibility(INVISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mBusyIndicator != null)
                                mBusyIndicator.setVisibility(VISIBLE);
                        }
                    }, PROGRESS_DIALOG_DELAY);
                }
            }

            // Removes the spinner, shows the finished bitmap and turns the background transparent;
            // updateHq(true) then forces a patch render, because the full-page image has just
            // changed.
            public void onPostExecute(Void result) {
                removeView(mBusyIndicator);
                mBusyIndicator = null;
                if (mEntire != null) {
                    if (mEntireBm != null)
                        mEntire.setImageBitmap(mEntireBm);
                    mEntire.invalidate();
                }
                setBackgroundColor(Color.TRANSPARENT);
                updateHq(true);
            }
        };

        mDrawEntire.execute();

        // The overlay sits above mEntire, and updateHq brings it back to the front after adding
        // mPatch; it converts page-coordinate data to view pixels each time it draws.
        if (mSearchView == null) {
            mSearchView = new View(mContext) {
                @Override
                protected void onDraw(final Canvas canvas) {
                    super.onDraw(canvas);
                    // Work out current total scale factor
                    // from source to view
                    final float scale = mSourceScale * (float) getWidth()
                            / (float) mSize.x;
                    // Example for the scale above: mSourceScale 1.815 with the view laid out 2160
                    // pixels wide over a 1080-pixel render gives 1.815 × 2160 / 1080 = 3.63 pixels
                    // per page unit. The same paint is reused below, so each block's settings
                    // carry into the next.
                    final Paint paint = new Paint();
                    // Search hits and links are skipped while the page is blank; selection, item
                    // box and ink are not gated by mIsBlank.
                    if (!mIsBlank && mSearchBoxes != null) {
                        paint.setColor(HIGHLIGHT_COLOR);
                        for (RectF rect : mSearchBoxes)
                            canvas.drawRect(rect.left * scale, rect.top
                                            * scale, rect.right * scale,
                                    rect.bottom * scale, paint);
                    }
                    if (!mIsBlank && mLinks != null && mHighlightLinks) {
                        paint.setColor(LINK_COLOR);
                        for (LinkInfo link : mLinks)
                            canvas.drawRect(link.rect.left * scale,
                                    link.rect.top * scale,
                                    link.rect.right * scale,
                                    link.rect.bottom * scale, paint);
                    }
                    // Selection needs both the box from selectText and the text from the
                    // background fetch; TextSelector calls onStartLine, onWord and onEndLine for
                    // each line, and the words chosen on a line are merged into one highlight
                    // rectangle.
                    if (mSelectBox != null && mText != null) {
                        paint.setColor(HIGHLIGHT_COLOR);
                        processSelectedText(new TextProcessor() {
                            RectF rect;

                            public void onStartLine() {
                                rect = new RectF();
                            }

                            public void onWord(TextWord word) {
                                rect.union(word);
                            }

                            public void onEndLine() {
                                if (!rect.isEmpty())
                                    canvas.drawRect(rect.left * scale,
                                            rect.top * scale, rect.right
                                                    * scale, rect.bottom
                                                    * scale, paint);
                            }
                        });
                    }

                    // From here the paint strokes rather than fills, which the ink block below
                    // resets.
                    if (mItemSelectBox != null) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(BOX_COLOR);
                        canvas.drawRect(mItemSelectBox.left * scale,
                                mItemSelectBox.top * scale, mItemSelectBox.right
                                        * scale, mItemSelectBox.bottom * scale,
                                paint);
                    }

                    // Strokes are smoothed: each new point adds a quadratic curve whose control
                    // point is the previous point and whose end is the midpoint to the new one,
                    // and a final lineTo reaches the last point. All strokes share one Path,
                    // stroked once after the loop.
                    if (mDrawing != null) {
                        Path path = new Path();
                        paint.setAntiAlias(true);
                        paint.setDither(true);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setStrokeWidth(INK_THICKNESS * scale);
                        paint.setColor(INK_COLOR);

                        Iterator<ArrayList<PointF>> it = mDrawing.iterator();
                        while (it.hasNext()) {
                            ArrayList<PointF> arc = it.next();
                            // Example at scale 1: points (0,0), (10,0), (10,10) give moveTo(0,0),
                            // quadTo(0,0,5,0), quadTo(10,0,10,5) and then lineTo(10,10).
                            if (arc.size() >= 2) {
                                Iterator<PointF> iit = arc.iterator();
                                PointF p = iit.next();
                                float mX = p.x * scale;
                                float mY = p.y * scale;
                                path.moveTo(mX, mY);
                                while (iit.hasNext()) {
                                    p = iit.next();
                                    float x = p.x * scale;
                                    float y = p.y * scale;
                                    path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                                    mX = x;
                                    mY = y;
                                }
                                path.lineTo(mX, mY);
                            } else {
                                // Draw circles for ink marks that starts and ends at the same
                                // position
                                PointF p = arc.get(0);
                                // Circles are filled, because the style stays FILL until the path
                                // is stroked below; the radius is half the scaled stroke width. An
                                // arc here has exactly one point, since startDraw always adds the
                                // first.
                                canvas.drawCircle(p.x * scale, p.y * scale, scale * INK_THICKNESS / 2, paint);
                            }
                        }
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(path, paint);
                    }

                }
            };
            // Added after mEntire, so it draws above the page image.
            addView(mSearchView);
        }
        // requestLayout makes onLayout rescale mEntire's matrix and lay out the overlay for the
        // new mSize.
        requestLayout();
    }

    /**
     * The toast appears when the task definition reports out of memory at the moment it is
     * checked, which both callers do right after building it and before it runs.
     */
    private void showOutOfMemoryToast(CancellableTaskDefinition<Void, Void> drawPageTask) {
        if (drawPageTask.isOutOfMemory())
            Toast.makeText(getContext(), getContext().getString(R.string.pdf_too_huge_problem), Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes a Base64 image and fits it inside the area, keeping its aspect ratio, by scaling
     * with the smaller of the width and height ratios. For a 300 by 100 area and a 600 by 400
     * image, min(0.5, 0.25) = 0.25 gives 150 by 100, which fills the height and is drawn at a
     * 75-pixel offset from the left.
     */
    private void drawImageOnPdfCanvasArea(Canvas canvas, String signatureImage, PdfSignCanvasArea signCanvasArea) {

        byte[] decodedString = Base64.decode(signatureImage, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        float ratio = Math.min(
                (signCanvasArea.getWidth() / bitmap.getWidth()),
                (signCanvasArea.getHeight() / bitmap.getHeight()));

        Bitmap image = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), false);

        // After scaling, one side of the image matches the area, so only the other axis needs
        // centering.
        if (signCanvasArea.getWidth() > image.getWidth()) {
            // Image is narrower than its area: center it horizontally
            canvas.drawBitmap(image, signCanvasArea.getX() + ((signCanvasArea.getWidth() - image.getWidth()) / 2f), signCanvasArea.getY(), null);
        } else {
            // Otherwise center it vertically
            canvas.drawBitmap(image, signCanvasArea.getX(), signCanvasArea.getY() + ((signCanvasArea.getHeight() - image.getHeight()) / 2f), null);
        }
    }

    /**
     * Builds one PdfSignArea per template signature field on this page. Template pages are
     * one-based, so template page 3 matches getPage() 2. Width and height are rightBottom minus
     * leftTop, so y grows downward. Each area also carries the real page size from getCore, which
     * calculateSignCanvasArea divides by to reach view pixels.
     */
    private List<PdfSignArea> findSignatureAreas() {
        List<PdfSignArea> signAreas = new ArrayList<>();
        if (template != null && template.getSignatures() != null) {
            for (PdfSignatureFieldModel signatureFieldModel : template.getSignatures()) {
                if (signatureFieldModel.getRectangle().getPage() - 1 == getPage()) {
                    PdfSignArea signArea = new PdfSignArea();
                    signArea.setName(signatureFieldModel.getName());
                    signArea.setId(signatureFieldModel.getId());
                    signArea.setY(signatureFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setX(signatureFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPage(signatureFieldModel.getRectangle().getPage());
                    signArea.setHeight(signatureFieldModel.getRectangle().getRightBottom().getY() - signatureFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setWidth(signatureFieldModel.getRectangle().getRightBottom().getX() - signatureFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPageHeight(getCore().getPageRealSize(getPage()).getHeight());
                    signArea.setPageWidth(getCore().getPageRealSize(getPage()).getWidth());
                    signAreas.add(signArea);
                }
            }
        }
        return signAreas;
    }

    /**
     * Same conversion as findSignatureAreas, applied to the template's image fields.
     */
    private List<PdfSignArea> findImageAreas() {
        List<PdfSignArea> signAreas = new ArrayList<>();
        if (template != null && template.getImageFields() != null) {
            for (PdfImageFieldModel imageFieldModel : template.getImageFields()) {
                if (imageFieldModel.getRectangle().getPage() - 1 == getPage()) {
                    PdfSignArea signArea = new PdfSignArea();
                    signArea.setName(imageFieldModel.getName());
                    signArea.setId(imageFieldModel.getId());
                    signArea.setY(imageFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setX(imageFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPage(imageFieldModel.getRectangle().getPage());
                    signArea.setHeight(imageFieldModel.getRectangle().getRightBottom().getY() - imageFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setWidth(imageFieldModel.getRectangle().getRightBottom().getX() - imageFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPageHeight(getCore().getPageRealSize(getPage()).getHeight());
                    signArea.setPageWidth(getCore().getPageRealSize(getPage()).getWidth());
                    signAreas.add(signArea);
                }
            }
        }
        return signAreas;
    }

    /**
     * Same conversion as findSignatureAreas, applied to the template's free image fields.
     */
    private List<PdfSignArea> findFreeImageAreas() {
        List<PdfSignArea> signAreas = new ArrayList<>();
        if (template != null && template.getFreeImageFields() != null) {
            for (PdfFreeImageFieldModel freeImageFieldModel : template.getFreeImageFields()) {
                if (freeImageFieldModel.getRectangle().getPage() - 1 == getPage()) {
                    PdfSignArea signArea = new PdfSignArea();
                    signArea.setName(freeImageFieldModel.getName());
                    signArea.setId(freeImageFieldModel.getId());
                    signArea.setY(freeImageFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setX(freeImageFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPage(freeImageFieldModel.getRectangle().getPage());
                    signArea.setHeight(freeImageFieldModel.getRectangle().getRightBottom().getY() - freeImageFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setWidth(freeImageFieldModel.getRectangle().getRightBottom().getX() - freeImageFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPageHeight(getCore().getPageRealSize(getPage()).getHeight());
                    signArea.setPageWidth(getCore().getPageRealSize(getPage()).getWidth());
                    signAreas.add(signArea);
                }
            }
        }
        return signAreas;
    }

    /**
     * Same conversion for the field kind named by drawableType, one of "OCR", "BIOMETRIC",
     * "BUTTON" or "PHOTO_EVIDENCE"; any other string, a null template or a null field list yields
     * an empty list.
     */
    private List<PdfSignArea> findDrawableAreas(String drawableType){
        List<PdfSignArea> signAreas = new ArrayList<>();
        if(template == null)
            return signAreas;
        if(drawableType.equals("OCR")) {
            if (template.getOcrFields() == null) {
                return signAreas;
            }
            for (PdfOcrFieldModel ocrFieldModel : template.getOcrFields()) {
                if (ocrFieldModel.getRectangle().getPage() - 1 == getPage()) {
                    PdfSignArea signArea = new PdfSignArea();
                    signArea.setName(ocrFieldModel.getName());
                    signArea.setId(ocrFieldModel.getId());
                    signArea.setY(ocrFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setX(ocrFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPage(ocrFieldModel.getRectangle().getPage());
                    signArea.setHeight(ocrFieldModel.getRectangle().getRightBottom().getY() - ocrFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setWidth(ocrFieldModel.getRectangle().getRightBottom().getX() - ocrFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPageHeight(getCore().getPageRealSize(getPage()).getHeight());
                    signArea.setPageWidth(getCore().getPageRealSize(getPage()).getWidth());
                    signAreas.add(signArea);
                }
            }
        }
        else if(drawableType.equals("BIOMETRIC")){
            if(template.getBiometricFields() == null)
                return signAreas;
            for (PdfBiometricFieldModel pdfBiometricFieldModel : template.getBiometricFields()) {
                if (pdfBiometricFieldModel.getRectangle().getPage() - 1 == getPage()) {
                    PdfSignArea signArea = new PdfSignArea();
                    signArea.setName(pdfBiometricFieldModel.getName());
                    signArea.setId(pdfBiometricFieldModel.getId());
                    signArea.setY(pdfBiometricFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setX(pdfBiometricFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPage(pdfBiometricFieldModel.getRectangle().getPage());
                    signArea.setHeight(pdfBiometricFieldModel.getRectangle().getRightBottom().getY() - pdfBiometricFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setWidth(pdfBiometricFieldModel.getRectangle().getRightBottom().getX() - pdfBiometricFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPageHeight(getCore().getPageRealSize(getPage()).getHeight());
                    signArea.setPageWidth(getCore().getPageRealSize(getPage()).getWidth());
                    signAreas.add(signArea);
                }
            }
        }
        else if(drawableType.equals("BUTTON")){
            if(template.getButtonFields() == null)
                return signAreas;
            for (PdfButtonFieldModel pdfButtonFieldModel : template.getButtonFields()) {
                if (pdfButtonFieldModel.getRectangle().getPage() - 1 == getPage()) {
                    PdfSignArea signArea = new PdfSignArea();
                    signArea.setName(pdfButtonFieldModel.getName());
                    signArea.setId(pdfButtonFieldModel.getId());
                    signArea.setY(pdfButtonFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setX(pdfButtonFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPage(pdfButtonFieldModel.getRectangle().getPage());
                    signArea.setHeight(pdfButtonFieldModel.getRectangle().getRightBottom().getY() - pdfButtonFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setWidth(pdfButtonFieldModel.getRectangle().getRightBottom().getX() - pdfButtonFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPageHeight(getCore().getPageRealSize(getPage()).getHeight());
                    signArea.setPageWidth(getCore().getPageRealSize(getPage()).getWidth());
                    signAreas.add(signArea);
                }
            }
        }
        else if(drawableType.equals("PHOTO_EVIDENCE")){
            if(template.getPhotoEvidenceFields() == null)
                return signAreas;
            for (PdfPhotoEvidenceFieldModel photoEvidenceFieldModel : template.getPhotoEvidenceFields()) {
                if (photoEvidenceFieldModel.getRectangle().getPage() - 1 == getPage()) {
                    PdfSignArea signArea = new PdfSignArea();
                    signArea.setName(photoEvidenceFieldModel.getName());
                    signArea.setId(photoEvidenceFieldModel.getId());
                    signArea.setY(photoEvidenceFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setX(photoEvidenceFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPage(photoEvidenceFieldModel.getRectangle().getPage());
                    signArea.setHeight(photoEvidenceFieldModel.getRectangle().getRightBottom().getY() - photoEvidenceFieldModel.getRectangle().getLeftTop().getY());
                    signArea.setWidth(photoEvidenceFieldModel.getRectangle().getRightBottom().getX() - photoEvidenceFieldModel.getRectangle().getLeftTop().getX());
                    signArea.setPageHeight(getCore().getPageRealSize(getPage()).getHeight());
                    signArea.setPageWidth(getCore().getPageRealSize(getPage()).getWidth());
                    signAreas.add(signArea);
                }
            }
        }
        return signAreas;
    }

    /**
     * Maps an area from page units to canvas pixels for a view of the given size: positions and
     * sizes scale by view size over real page size, then the patch's top-left corner is
     * subtracted; its right and bottom are not read. A 1080-pixel-wide view of a 595-unit page
     * gives ratio 1.815, so x 100 and width 200 become 181.5 and 363. Returns null for an area
     * from another page.
     */
    private PdfSignCanvasArea calculateSignCanvasArea(PdfSignArea signArea, Point size, Rect patchArea) {
        if (signArea.getPage() - 1 != getPage())
            return null;

        double widthRatio = size.x / signArea.getPageWidth();
        double heightRatio = size.y / signArea.getPageHeight();

        double x = ((widthRatio * signArea.getX()) - patchArea.left);
        double y = ((heightRatio * signArea.getY()) - patchArea.top);
        double width = widthRatio * signArea.getWidth();
        double height = heightRatio * signArea.getHeight();

        PdfSignCanvasArea signCanvasArea = new PdfSignCanvasArea();
        signCanvasArea.setX((float)x);
        signCanvasArea.setY((float)y);
        signCanvasArea.setWidth((float)width);
        signCanvasArea.setHeight((float)height);
        return signCanvasArea;
    }

    /**
     * Boxes are in page coordinates; passing null removes the highlights on the next overlay draw.
     */
    public void setSearchBoxes(RectF[] searchBoxes) {
        mSearchBoxes = searchBoxes;
        if (mSearchView != null)
            mSearchView.invalidate();
    }

    /**
     * Link boxes appear only after the background fetch in setPage has filled mLinks.
     */
    public void setLinkHighlighting(boolean f) {
        mHighlightLinks = f;
        if (mSearchView != null)
            mSearchView.invalidate();
    }

    /**
     * The overlay exists only after setPage has run, so this needs setPage first; mText stays
     * cached, so a later selection highlights without another fetch.
     */
    public void deselectText() {
        mSelectBox = null;
        mSearchView.invalidate();
    }

    /**
     * Takes two points in the parent's coordinates and converts them to page units by subtracting
     * the view's position and dividing by the page-to-view scale; with the view at left 100 and
     * scale 2, x 300 becomes (300 − 100) / 2 = 100. The point with the smaller y goes first.
     */
    public void selectText(float x0, float y0, float x1, float y1) {
        float scale = mSourceScale * (float) getWidth() / (float) mSize.x;
        float docRelX0 = (x0 - getLeft()) / scale;
        float docRelY0 = (y0 - getTop()) / scale;
        float docRelX1 = (x1 - getLeft()) / scale;
        float docRelY1 = (y1 - getTop()) / scale;
        // Order on Y but maintain the point grouping
        if (docRelY0 <= docRelY1)
            mSelectBox = new RectF(docRelX0, docRelY0,
                    docRelX1, docRelY1);
        else
            mSelectBox = new RectF(docRelX1, docRelY1,
                    docRelX0, docRelY0);

        mSearchView.invalidate();

        // Text is fetched once per page shown, in the background. The highlight appears only after
        // both mText and mSelectBox are set.
        if (mGetText == null) {
            // Runs on CancellableAsyncTask.MUPDF_EXECUTOR; the result stays in mText until reinit
            // cancels the task and clears both fields.
            mGetText = new AsyncTask<Void, Void, TextWord[][]>() {

                @Override
                protected TextWord[][] doInBackground(Void... params) {
                    return getText();
                }

                @Override
                protected void onPostExecute(TextWord[][] result) {
                    mText = result;
                    mSearchView.invalidate();
                }

            };
            mGetText.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR);
        }
    }

    /**
     * Starts a new stroke at the touch point, converted to page units as in selectText; mDrawing
     * is created on the first stroke, and the overlay must already exist.
     */
    public void startDraw(float x, float y) {
        float scale = mSourceScale * (float) getWidth() / (float) mSize.x;
        float docRelX = (x - getLeft()) / scale;
        float docRelY = (y - getTop()) / scale;

        if (mDrawing == null)
            mDrawing = new ArrayList<>();

        ArrayList<PointF> arc = new ArrayList<PointF>();
        arc.add(new PointF(docRelX, docRelY));
        mDrawing.add(arc);
        mSearchView.invalidate();
    }

    /**
     * Appends to the last stroke; the call does nothing when no stroke has been started.
     */
    public void continueDraw(float x, float y) {
        float scale = mSourceScale * (float) getWidth() / (float) mSize.x;
        float docRelX = (x - getLeft()) / scale;
        float docRelY = (y - getTop()) / scale;

        if (mDrawing != null && mDrawing.size() > 0) {
            ArrayList<PointF> arc = mDrawing.get(mDrawing.size() - 1);
            arc.add(new PointF(docRelX, docRelY));
            mSearchView.invalidate();
        }
    }

    /**
     * Discards every stroke; the overlay must already exist.
     */
    public void cancelDraw() {
        mDrawing = null;
        mSearchView.invalidate();
    }

    /**
     * Returns the strokes in drawing order, one inner array per stroke, or null when there are
     * none; the arrays are new, so points added by later drawing do not appear in a result already
     * returned.
     */
    protected PointF [][] getDraw() {
        if (mDrawing == null)
            return null;

        PointF[][] path = new PointF[mDrawing.size()][];
        for (int i = 0; i < mDrawing.size(); i++) {
            ArrayList<PointF> arc = mDrawing.get(i);
            path[i] = arc.toArray(new PointF[arc.size()]);
        }

        return path;
    }

    /**
     * Needs mText and mSelectBox to be non-null, as the overlay checks before calling.
     */
    protected void processSelectedText(TextProcessor tp) {
        (new TextSelector(mText, mSelectBox)).select(tp);
    }

    /**
     * Returns a task that renders into bm the region patchX, patchY, patchWidth by patchHeight of
     * the page drawn at sizeX by sizeY; setPage and update pass the whole render size, while
     * updateHq passes the zoomed view size and the visible sub-rectangle.
     */
    protected abstract CancellableTaskDefinition<Void, Void> getDrawPageTask(
            Bitmap bm, int sizeX, int sizeY, int patchX, int patchY,
            int patchWidth, int patchHeight);

    protected abstract CancellableTaskDefinition<Void, Void> getUpdatePageTask(
            Bitmap bm, int sizeX, int sizeY, int patchX, int patchY,
            int patchWidth, int patchHeight);

    /**
     * Called on a background thread by the link task that setPage starts.
     */
    protected abstract LinkInfo[] getLinkInfo();

    /**
     * Called on a background thread by the text task that selectText starts.
     */
    protected abstract TextWord[][] getText();

    protected abstract void addMarkup(PointF[] quadPoints, Annotation.Type type);

    public void setItemSelectBox(RectF rect) {
        mItemSelectBox = rect;
        if (mSearchView != null)
            mSearchView.invalidate();
    }

    /**
     * In UNSPECIFIED mode the view asks for its render size mSize; otherwise it takes the size the
     * parent offers, so mSize must be set before measuring, which reinit and setPage ensure. The
     * busy indicator is capped at half the parent's shorter side, 540 for a 1080 by 1920 parent.
     */
    @Override
    protected void onMeasure(int parentWidth, int parentHeight) {
        int x, y;
        switch (MeasureSpec.getMode(parentWidth)) {
            case MeasureSpec.UNSPECIFIED:
                x = mSize.x;
                break;
            default:
                x = MeasureSpec.getSize(parentWidth);
        }
        switch (MeasureSpec.getMode(parentHeight)) {
            case MeasureSpec.UNSPECIFIED:
                y = mSize.y;
                break;
            default:
                y = MeasureSpec.getSize(parentHeight);
        }

        setMeasuredDimension(x, y);

        if (mBusyIndicator != null) {
            int limit = Math.min(mParentSize.x, mParentSize.y) / 2;
            // ORing AT_MOST with the limit gives the same spec as
            // MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST), since the limit fits in the
            // size bits.
            mBusyIndicator.measure(MeasureSpec.AT_MOST | limit,
                    MeasureSpec.AT_MOST | limit);
        }
    }

    /**
     * Lays the page image and the overlay over the whole view, places the patch at its recorded
     * area and centers the spinner.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        int w = right - left;
        int h = bottom - top;

        if (mEntire != null) {
            // The full render is rescaled only when the size changed: a 2160 by 3056 layout of a
            // 1080 by 1528 render gives scale 2 on both axes.
            if (mEntire.getWidth() != w || mEntire.getHeight() != h) {
                mEntireMat.setScale(w / (float) mSize.x, h
                        / (float) mSize.y);
                mEntire.setImageMatrix(mEntireMat);
                mEntire.invalidate();
            }
            mEntire.layout(0, 0, w, h);
        }

        if (mSearchView != null) {
            mSearchView.layout(0, 0, w, h);
        }

        // A patch is valid only for the view size it was rendered at; after a zoom change it is
        // dropped until updateHq renders a new one.
        if (mPatchViewSize != null) {
            if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
                // Zoomed since patch was created
                mPatchViewSize = null;
                mPatchArea = null;
                if (mPatch != null) {
                    mPatch.setImageBitmap(null);
                    mPatch.invalidate();
                }
            } else
                mPatch.layout(mPatchArea.left, mPatchArea.top,
                        mPatchArea.right, mPatchArea.bottom);
        }

        if (mBusyIndicator != null) {
            int bw = mBusyIndicator.getMeasuredWidth();
            int bh = mBusyIndicator.getMeasuredHeight();

            // Centers the spinner: with w 1080 and a measured width of 100, left is 490 and right
            // 590.
            mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2,
                    (w + bw) / 2, (h + bh) / 2);
        }
    }

    /**
     * Renders a sharper patch for the part of the view that lies inside the parent while zoomed;
     * update set to true forces a render even when the area has not changed. It also logs page
     * views to the audit trail through the shared static state.
     */
    public void updateHq(boolean update) {
        Log.d(TAG, "Updateing HQ: " + mPageNumber +" "+ update);
        Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
        // Logs only when no page is marked loaded and this page is next to the last logged one. At
        // start shownPage is -1, so page 0 qualifies and is recorded with number 1; after removeHq
        // clears pageLoaded, page 1 qualifies, but a jump from page 1 to page 5 does not.
        if(!pageLoaded && Math.abs(shownPage-mPageNumber)==1){
            Log.d(TAG, "Showing Page: " +mPageNumber);
            int pageTrail=mPageNumber+1;
            Log.d(TAG, "Audit traile giris");
            // The key is "CONTINUE" followed by the current trail size, so each key depends on how
            // many entries came before; the value is the shown_page string resource followed by
            // the one-based page number.
            auditTrail.add("CONTINUE"+auditTrail.getAuditSize(), getResources().getString(R.string.shown_page)+ pageTrail);
            Log.d(TAG, "Audit trailden cıkıs");
            pageLoaded=true;
            shownPage = mPageNumber;
        }
        // A patch is rendered only when width and height both differ from the render size mSize,
        // as happens when zoomed; otherwise any old patch is cleared.
        if (viewArea.width() != mSize.x && viewArea.height() != mSize.y) {
            // Update patch
            final Point patchViewSize = new Point(viewArea.width(),
                    viewArea.height());

            // Example in parent coordinates: a view at left −500 and top −200, sized 2160 by 3056
            // in a 1080 by 1920 parent, intersects as (0, 0, 1080, 1920); the offset below turns
            // that into (500, 200, 1580, 2120) in view coordinates, the region then rendered.
            Rect patchArea = new Rect(0,0, mParentSize.x,mParentSize.y);

            // Intersect and test that there is an intersection
            if (!patchArea.intersect(viewArea))
                return;

            // Offset patch area to be relative to the view top left
            patchArea.offset(-viewArea.left, -viewArea.top);

            // Rect and Point equals compare values; before the first patch both recorded fields
            // are null, which makes this false.
            boolean area_unchanged = patchArea.equals(mPatchArea) && patchViewSize.equals(mPatchViewSize);

            // If being asked for the same area as last time and not because of an update then nothing to do
            if (area_unchanged && !update)
                return;

            // Create and add the image view if not already done
            if (mPatch == null) {
                mPatch = new OpaqueImageView(mContext);
                mPatch.setScaleType(ImageView.ScaleType.MATRIX);
                addView(mPatch);
                // addView puts the patch above the overlay, so bringToFront restores the overlay
                // on top.
                mSearchView.bringToFront();
            }

            // Renders the visible sub-rectangle of the page, as drawn at the zoomed view size,
            // into the shared patch bitmap.
            CancellableTaskDefinition<Void, Void> drawPatchTask =
                    getDrawPageTask(mPatchBm, patchViewSize.x, patchViewSize.y,
                            patchArea.left, patchArea.top,
                            patchArea.width(), patchArea.height());
            showOutOfMemoryToast(drawPatchTask);
            mDrawPatch = new CancellableAsyncTask<Void, Void>(drawPatchTask) {

                // Area and size are recorded only when the render finishes, so onLayout compares
                // later sizes with what the bitmap actually shows.
                public void onPostExecute(Void result) {
                    mPatchViewSize = patchViewSize;
                    mPatchArea = patchArea;
                    mPatch.setImageBitmap(mPatchBm);
                    mPatch.invalidate();
                    mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
                }
            };

            mDrawPatch.execute();
        } else {
            if (mPatch != null) {
                mPatch.setImageBitmap(null);
                mPatch.invalidate();
            }
        }
    }

    /**
     * Re-renders the full page into mEntireBm at the current mSize without a busy indicator, and
     * starts a forced patch render at once rather than after the full render.
     */
    public void update() {
        // Render the page in the background
        CancellableTaskDefinition<Void, Void> drawPageTask = getDrawPageTask(mEntireBm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
        showOutOfMemoryToast(drawPageTask);

        mDrawEntire = new CancellableAsyncTask<Void, Void>(drawPageTask) {

            public void onPostExecute(Void result) {
                if (mEntire != null) {
                    if (mEntireBm != null)
                        mEntire.setImageBitmap(mEntireBm);
                    mEntire.invalidate();
                }
            }
        };

        mDrawEntire.execute();
        updateHq(true);
        invalidate();
    }

    /**
     * Clears the patch and marks no page as loaded, which lets the next updateHq log a
     * neighbouring page; shownPage keeps its value.
     */
    public void removeHq() {
        if(pageLoaded){
            Log.d(TAG, "Leaving Page"+mPageNumber);
            pageLoaded=false;
        }
        Log.d(TAG, "called remove hq:"+mPageNumber);
        mPatchViewSize = null;
        mPatchArea = null;
        if (mPatch != null) {
            mPatch.setImageBitmap(null);
            mPatch.invalidate();
        }
    }

    /**
     * Zero-based; blank, reinit and setPage set it.
     */
    public int getPage() {
        return mPageNumber;
    }

    /**
     * Reporting opaque tells the framework that this view covers all of its bounds.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    /**
     * Returns null here; the area finders call getPageRealSize on the result, so drawing template
     * fields needs a subclass that returns a core.
     */
    protected PDFCore getCore() {
        return null;
    }

    public Template getTemplate() {
        return template;
    }

    /**
     * Writes the static field, so the change applies to every page view.
     */
    public void setTemplate(Template template) {
        this.template = template;
    }

    public PdfDataModel getPdfData() {
        return pdfData;
    }

    public void setPdfData(PdfDataModel pdfData) {
        this.pdfData = pdfData;
    }

    public OnClickSignature getOnClickSignature() {
        return onClickSignature;
    }

    public void setOnClickSignature(OnClickSignature onClickSignature) {
        this.onClickSignature = onClickSignature;
    }

    public List<TemplatePdfSignature> getSignatures() {
        return signatures;
    }

    public void setSignatures(List<TemplatePdfSignature> signatures) {
        this.signatures = signatures;
    }

    public OnClickOcr getOnClickOcr() {
        return onClickOcr;
    }

    public void setOnClickOcr(OnClickOcr onClickOcr) {
        this.onClickOcr = onClickOcr;
    }

    public OnClickBiometric getOnClickBiometric() {
        return onClickBiometric;
    }

    public void setOnClickBiometric(OnClickBiometric onClickBiometric) {
        this.onClickBiometric = onClickBiometric;
    }

    public OnClickPhotoEvidence getOnClickPhotoEvidence() {
        return onClickPhotoEvidence;
    }

    public void setOnClickPhotoEvidence(OnClickPhotoEvidence onClickPhotoEvidence) {
        this.onClickPhotoEvidence = onClickPhotoEvidence;
    }

    public ButtonClickEventListener getButtonClickEventListener() {
        return buttonClickEventListener;
    }

    public void setButtonClickEventListener(ButtonClickEventListener buttonClickEventListener) {
        this.buttonClickEventListener = buttonClickEventListener;
    }

    public HashMap<String, Boolean> getOcrStatus() {
        return ocrStatus;
    }

    public void setOcrStatus(HashMap<String, Boolean> ocrStatus) {
        this.ocrStatus = ocrStatus;
    }

    public HashMap<String, String> getBiometricStatus() {
        return biometricStatus;
    }

    public void setBiometricStatus(HashMap<String, String> biometricStatus) {
        this.biometricStatus = biometricStatus;
    }

    public HashMap<String, String> getPhotoEvidenceStatus() {
        return photoEvidenceStatus;
    }

    public void setPhotoEvidenceStatus(HashMap<String, String> photoEvidenceStatus) {
        this.photoEvidenceStatus = photoEvidenceStatus;
    }

    public OnClickImageField getOnClickImage() {
        return onClickImage;
    }

    public void setOnClickImage(OnClickImageField onClickImage) {
        this.onClickImage = onClickImage;
    }

    public OnClickFreeImageField getOnClickFreeImage() {
        return onClickFreeImage;
    }

    public void setOnClickFreeImage(OnClickFreeImageField onClickFreeImage) {
        this.onClickFreeImage = onClickFreeImage;
    }

    public PdfEventListener getPdfEventListener() {
        return pdfEventListener;
    }

    public void setPdfEventListener(PdfEventListener pdfEventListener) {
        this.pdfEventListener = pdfEventListener;
    }

    public SignaturePadListener getSignaturePadListener() {
        return signaturePadListener;
    }

    public void setSignaturePadListener(SignaturePadListener signaturePadListener) {
        this.signaturePadListener = signaturePadListener;
    }

    /**
     * Counts the early draws of page 0 that use the doubled sizes in dispatchDraw; it is kept per
     * instance.
     */
    private int dispatchDrawCount = 0;
    /**
     * Draws the children first, then paints this page's template fields on top in a fixed order:
     * signatures, image fields, free image fields, OCR, biometric and photo evidence icons, then
     * buttons, so later kinds cover earlier ones where they overlap. Areas are placed from the
     * current view size with a patch origin of (0, 0).
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Rect viewArea;
        Point viewSize;
        Rect patchArea;
        // For the first two draws of page 0 the shorter side of viewSize is doubled, or the width
        // when both are equal: 1080 by 1528 becomes 2160 by 1528. The doubled patchArea changes
        // nothing, because only its top-left corner is read.
        if(mPageNumber==0 && dispatchDrawCount<2){
            viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
            if(viewArea.width()>viewArea.height()) {
                viewSize = new Point(viewArea.width(), viewArea.height() * 2);
            }
            else
                viewSize = new Point(viewArea.width()*2, viewArea.height());
            patchArea = new Rect(0,0, mParentSize.x*2,mParentSize.y*2);
            dispatchDrawCount++;
        }
        else{
            viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
            viewSize = new Point(viewArea.width(), viewArea.height());
            patchArea = new Rect(0,0, mParentSize.x,mParentSize.y);
        }
        // Starts in the default FILL style with rectangleColor, keeps that color through the
        // image-field boxes and is recolored for buttons.
        Paint p = new Paint();
        p.setColor(rectangleColor);

        List<PdfSignArea> signAreas = findSignatureAreas();
        List<TemplatePdfSignature> pdfSignatures = getSignatures();
        PdfSignCanvasArea signCanvasArea;

        for (PdfSignArea signArea : signAreas) {
            // Areas switched off in SignAreaConfiguration are skipped entirely, placeholder
            // included.
            if (! SignAreaConfiguration.getDraw(signArea.getId())) {
                continue;
            }

            signCanvasArea = calculateSignCanvasArea(signArea, viewSize, patchArea);
            if (signCanvasArea == null)
                continue;

            // A captured signature with the same id replaces the placeholder with its image.
            TemplatePdfSignature signature = null;
            for (TemplatePdfSignature pdfSignature : pdfSignatures) {
                if (pdfSignature.getId().equals(signArea.getId())) {
                    signature = pdfSignature;
                    break;
                }
            }

            if (signature != null) {
                drawImageOnPdfCanvasArea(canvas, signature.getImage(), signCanvasArea);
            } else {
                // Without a captured image the placeholder is the configured icon stretched over
                // the area, or a drawn box with text; when showSignatureRectangle is false nothing
                // is drawn.
                Bitmap signatureIcon = PdfViewerConfiguration.getSignatureImageIcon();
				Boolean showSignatureRectangle = PdfViewerConfiguration.getShowSignatureRectangle();
                if(signatureIcon != null && showSignatureRectangle){
					Rect source = new Rect(0, 0, signatureIcon.getWidth(), signatureIcon.getHeight());
					Rect dest = new Rect();
					dest.left = (int) signCanvasArea.getX();
					dest.top = (int) signCanvasArea.getY();
					dest.right = (int) (signCanvasArea.getX() + signCanvasArea.getWidth());
					dest.bottom = (int) (signCanvasArea.getY() + signCanvasArea.getHeight());

					canvas.drawBitmap(signatureIcon, source, dest, null);
				}
				else if (showSignatureRectangle)
				{
					// For an area 300 wide, the radius is 300 / 100 × 6 = 18 and the stroke width
					// 300 × 0.04 = 12.
					float radius = ((signCanvasArea.getWidth() / 100f) * 6f); // Gives approximately 0.06 ratio radius

					p.setStrokeWidth(signCanvasArea.getWidth() * 0.04f);

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						// The border is drawn first, extended by signaturePadBorderThickness on
						// every side, and the fill drawn over it leaves a rim of that width;
						// thickness 3 on an area at x 100 that is 300 wide spans 97 to 403.
						if (!borderlessSignatureRectangle)
						{
							p.setColor(borderRectangleColor);

							canvas.drawRoundRect(
									signCanvasArea.getX() - signaturePadBorderThickness,
									signCanvasArea.getY() - signaturePadBorderThickness,
									signCanvasArea.getX() - signaturePadBorderThickness+ signCanvasArea.getWidth() + (signaturePadBorderThickness * 2),
									signCanvasArea.getY() - signaturePadBorderThickness + signCanvasArea.getHeight() + (signaturePadBorderThickness * 2),
									radius,
									radius,
									p);

							// Set the rectangle to the actual one
							p.setColor(rectangleColor);
						}

						canvas.drawRoundRect(
								signCanvasArea.getX(),
								signCanvasArea.getY(),
								signCanvasArea.getX() + signCanvasArea.getWidth(),
								signCanvasArea.getY() + signCanvasArea.getHeight(),
								radius,
								radius,
								p);
					} else {
						// Canvas.drawRoundRect with four float coordinates exists from API 21, so
						// older devices get a plain rectangle without the border.
						canvas.drawRect(
								signCanvasArea.getX(),
								signCanvasArea.getY(),
								signCanvasArea.getX() + signCanvasArea.getWidth(),
								signCanvasArea.getY() + signCanvasArea.getHeight(), p);
					}

					TextPaint textPaint = new TextPaint();
					Typeface typeface = Typeface.create("sans-serif-light", Typeface.BOLD);
					textPaint.setTypeface(typeface);
					textPaint.setColor(textColor);
					textPaint.setTextAlign(Paint.Align.CENTER);
					textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

					// signatureName is set only when names are shown and the area has one.
					// tempSignName is the longer of clickHere and signatureName, and signatureName
					// on a tie, so sizing with it lets both lines fit the width; a short name such
					// as "(Al)" leaves clickHere as the sizing text.
					String signatureName = (containsSignatureName && signArea.getName() != null) ? "(" + signArea.getName() + ")" : null;
					String tempSignName = (signatureName == null || signatureName.length() < clickHere.length()) ? clickHere : signatureName;

					// One line centered vertically when there is no name to show; otherwise two
					// lines sized for half the height, with baselines at 3/7 and 5/7 of it, so a
					// height of 140 puts them at 60 and 100 below the top.
					if (signArea.getName() == null || signArea.getName().equals("") || signatureName == null) {
						setTextSizeForWidth(textPaint, textFontRatio * signCanvasArea.getWidth(), textFontRatio * signCanvasArea.getHeight(), tempSignName);
						canvas.drawText(tempSignName, signCanvasArea.getX() + (signCanvasArea.getWidth() / 2f), signCanvasArea.getY() + (signCanvasArea.getHeight() / 2f), textPaint);
					} else {
						setTextSizeForWidth(textPaint, textFontRatio * signCanvasArea.getWidth(), textFontRatio * signCanvasArea.getHeight() / 2f, tempSignName);
						canvas.drawText(clickHere, signCanvasArea.getX() + (signCanvasArea.getWidth() / 2f), signCanvasArea.getY() + ((signCanvasArea.getHeight() * 3f) / 7f), textPaint);
						canvas.drawText(signatureName, signCanvasArea.getX() + (signCanvasArea.getWidth() / 2f), signCanvasArea.getY() + ((signCanvasArea.getHeight() * 5f) / 7f), textPaint);
					}
				}
            }
        }
        // Image fields show the stored image from pdfData with the same id, or a box with text;
        // unlike signatures they are drawn regardless of SignAreaConfiguration and
        // containsSignatureName.
        List<PdfSignArea> imageAreas = findImageAreas();
        List<PdfImageDataModel> images = pdfData.getImageFields();
        for (PdfSignArea imageArea : imageAreas) {
            signCanvasArea = calculateSignCanvasArea(imageArea, viewSize, patchArea);
            if (signCanvasArea == null)
                continue;

            PdfImageDataModel image = null;
            for(PdfImageDataModel pdfImage : images){
                if(pdfImage.getId().equals(imageArea.getId())){
                    image = pdfImage;
                    break;
                }
            }
            if (image != null) {
                drawImageOnPdfCanvasArea(canvas, image.getImage(), signCanvasArea);
            }
            else{
                // Same radius and stroke rules as the signature box, in rectangleColor without a
                // border.
                float radius = ((signCanvasArea.getWidth() / 100f) * 6f);

                p.setStrokeWidth(signCanvasArea.getWidth() * 0.04f);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(
                            signCanvasArea.getX(),
                            signCanvasArea.getY(),
                            signCanvasArea.getX() + signCanvasArea.getWidth(),
                            signCanvasArea.getY() + signCanvasArea.getHeight(),
                            radius,
                            radius,
                            p);
                } else {
                    canvas.drawRect(signCanvasArea.getX(), signCanvasArea.getY(), signCanvasArea.getX() + signCanvasArea.getWidth(), signCanvasArea.getY() + signCanvasArea.getHeight(), p);
                }
                TextPaint textPaint = new TextPaint();
                Typeface typeface = Typeface.create("sans-serif-light", Typeface.BOLD);
                textPaint.setTypeface(typeface);
                textPaint.setColor(textColor);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // An empty name gives "()", but the empty-name check below still takes the
                // one-line branch with clickHere.
                String imageName = imageArea.getName() == null ? null : "(" + imageArea.getName() + ")";
                String tempName = imageName == null || imageName.length() < clickHere.length() ? clickHere : imageName;
                if (imageArea.getName() == null || imageArea.getName().equals("")) {
                    setTextSizeForWidth(textPaint, textFontRatio * signCanvasArea.getWidth(), textFontRatio * signCanvasArea.getHeight(), tempName);
                    canvas.drawText(tempName, signCanvasArea.getX() + (signCanvasArea.getWidth() / 2f), signCanvasArea.getY() + (signCanvasArea.getHeight() / 2f), textPaint);
                } else {
                    setTextSizeForWidth(textPaint, textFontRatio * signCanvasArea.getWidth(), textFontRatio * signCanvasArea.getHeight() / 2f, tempName);
                    canvas.drawText(clickHere, signCanvasArea.getX() + (signCanvasArea.getWidth() / 2f), signCanvasArea.getY() + ((signCanvasArea.getHeight() * 3f) / 7f), textPaint);
                    canvas.drawText(imageName, signCanvasArea.getX() + (signCanvasArea.getWidth() / 2f), signCanvasArea.getY() + ((signCanvasArea.getHeight() * 5f) / 7f), textPaint);
                }
            }
        }

        // Draw Free Image Areas
        List<PdfSignArea> freeImageAreas = findFreeImageAreas();
        // Free image fields show the stored image, or otherwise photoEvidenceIconProgress as a
        // placeholder.
        List<PdfFreeImageDataModel> freeImages = pdfData.getFreeImageFields();
        for (PdfSignArea freeImageArea : freeImageAreas) {
            signCanvasArea = calculateSignCanvasArea(freeImageArea, viewSize, patchArea);
            if (signCanvasArea == null)
                continue;

            Bitmap freeImageIcon = photoEvidenceIconProgress;
            PdfFreeImageDataModel image = null;
            for(PdfFreeImageDataModel pdfImage : freeImages){
                if(pdfImage.getId().equals(freeImageArea.getId())){
                    image = pdfImage;
                    break;
                }
            }
            if (image != null) {
                drawImageOnPdfCanvasArea(canvas, image.getImage(), signCanvasArea);
            }
            else{
                Rect freeImageRect = new Rect((int) signCanvasArea.getX(), (int) signCanvasArea.getY(), (int)(signCanvasArea.getX() + signCanvasArea.getWidth()), (int)(signCanvasArea.getY()+signCanvasArea.getHeight()));
                // A null source rectangle draws the whole bitmap stretched to the destination, so
                // the aspect ratio is not kept.
                canvas.drawBitmap(freeImageIcon, null, freeImageRect, null);
            }
        }

        // Draw OCR icons
        List<PdfSignArea> ocrAreas = findDrawableAreas("OCR");
        for (PdfSignArea ocrArea : ocrAreas) {
            signCanvasArea = calculateSignCanvasArea(ocrArea, viewSize, patchArea);
            if (signCanvasArea == null)
                continue;
            Bitmap ocrIcon  = ocrIconProgress;
            if(ocrStatus!=null){
                // A true entry for the area id shows the success icon. With no map or no entry,
                // the progress icon is shown.
                if(Boolean.TRUE.equals(ocrStatus.get(ocrArea.getId()))){
                    ocrIcon = ocrIconSuccess;
                }
                else{
                    ocrIcon = ocrIconProgress;
                }
            }
            // The int casts truncate: x 181.5 with width 363 gives left 181 and right 544.
            Rect ocrRect = new Rect((int) signCanvasArea.getX(), (int) signCanvasArea.getY(), (int)(signCanvasArea.getX() + signCanvasArea.getWidth()), (int)(signCanvasArea.getY()+signCanvasArea.getHeight()));
            canvas.drawBitmap(ocrIcon, null, ocrRect, null);
        }
        // Draw BIOMETRIC icons
        List<PdfSignArea> biometricAreas = findDrawableAreas("BIOMETRIC");
        // Biometric status is keyed by the field's signature id, found by matching the area id
        // against the template's biometric fields.
        String biometricId = null;
        for (PdfSignArea biometricArea : biometricAreas) {
            signCanvasArea = calculateSignCanvasArea(biometricArea, viewSize, patchArea);
            if (signCanvasArea == null)
                continue;
            for (PdfBiometricFieldModel pdfBiometricFieldModel : template.getBiometricFields()) {
                if(pdfBiometricFieldModel.getId().equals(biometricArea.getId())){
                    biometricId = pdfBiometricFieldModel.getSignatureId();
                    break;
                }
            }
            Bitmap biometricIcon = biometricIconProgress;
            if(biometricStatus!=null){
                // Any non-null value counts as success, whatever the string holds.
                if(biometricStatus.get(biometricId) != null){
                    biometricIcon = biometricIconSuccess;
                }
                else{
                    biometricIcon = biometricIconProgress;
                }
            }
            Rect biometricRect = new Rect((int) signCanvasArea.getX(), (int) signCanvasArea.getY(), (int)(signCanvasArea.getX() + signCanvasArea.getWidth()), (int)(signCanvasArea.getY()+signCanvasArea.getHeight()));
            canvas.drawBitmap(biometricIcon, null, biometricRect, null);
        }
        // Draw PHOTO_EVIDENCE icons
        List<PdfSignArea> photoEvidenceAreas = findDrawableAreas("PHOTO_EVIDENCE");
        for (PdfSignArea photoEvidenceArea : photoEvidenceAreas) {
            signCanvasArea = calculateSignCanvasArea(photoEvidenceArea, viewSize, patchArea);
            if (signCanvasArea == null)
                continue;
            Bitmap photoEvidenceIcon = photoEvidenceIconProgress;
            if(photoEvidenceStatus != null){
                // Keyed by the area id itself; any non-null value shows the success icon.
                if(photoEvidenceStatus.get(photoEvidenceArea.getId()) != null){
                    photoEvidenceIcon = photoEvidenceIconSuccess;
                }
                else{
                    photoEvidenceIcon = photoEvidenceIconProgress;
                }
            }
            Rect photoEvidenceRect = new Rect((int) signCanvasArea.getX(), (int) signCanvasArea.getY(), (int)(signCanvasArea.getX() + signCanvasArea.getWidth()), (int)(signCanvasArea.getY()+signCanvasArea.getHeight()));
            canvas.drawBitmap(photoEvidenceIcon, null, photoEvidenceRect, null);
        }

        // Draw Button Areas
        List<PdfSignArea> buttonAreas = findDrawableAreas("BUTTON");
        // Recolors the shared paint, so button boxes use buttonRectangleColor.
        p.setColor(buttonRectangleColor);
        for (PdfSignArea buttonArea : buttonAreas) {
            if ( ! SignAreaConfiguration.getDraw(buttonArea.getId())) {
                continue;
            }

            signCanvasArea = calculateSignCanvasArea(buttonArea, viewSize, patchArea);
            if (signCanvasArea == null)
                continue;
            
            // A configured button icon is stretched over the area instead of the drawn box and
            // text.
            Bitmap buttonIcon  = PdfViewerConfiguration.getButtonImageIcon();
            
            if (buttonIcon != null) {
				Rect source = new Rect(0, 0, buttonIcon.getWidth(), buttonIcon.getHeight());
				Rect dest = new Rect();
				dest.left = (int) signCanvasArea.getX();
				dest.top = (int) signCanvasArea.getY();
				dest.right = (int) (signCanvasArea.getX() + signCanvasArea.getWidth());
				dest.bottom = (int) (signCanvasArea.getY() + signCanvasArea.getHeight());

				canvas.drawBitmap(buttonIcon, source, dest, null);
			}
			else
			{
				float radius = ((signCanvasArea.getWidth() / 100f) * 6f); // Gives approximately 0.06 ratio radius

				p.setStrokeWidth(signCanvasArea.getWidth() * 0.04f);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					canvas.drawRoundRect(
							signCanvasArea.getX(),
							signCanvasArea.getY(),
							signCanvasArea.getX() + signCanvasArea.getWidth(),
							signCanvasArea.getY() + signCanvasArea.getHeight(),
							radius,
							radius,
							p);
				} else {
					canvas.drawRect(
							signCanvasArea.getX(),
							signCanvasArea.getY(),
							signCanvasArea.getX() + signCanvasArea.getWidth(),
							signCanvasArea.getY() + signCanvasArea.getHeight(), p);
				}

				TextPaint textPaint = new TextPaint();
				Typeface typeface = Typeface.create("sans-serif-light", Typeface.BOLD);
				textPaint.setTypeface(typeface);
				textPaint.setColor(buttonTextColor);
				textPaint.setTextAlign(Paint.Align.CENTER);
				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

				// Button labels show the name whenever the area has one, regardless of
				// containsSignatureName, and use buttonTextColor with the same one- or two-line
				// layout as signatures.
				String buttonName = buttonArea.getName() == null ? null : "(" + buttonArea.getName() + ")";
				String realButtonName = buttonName == null || buttonName.length() < clickHere.length() ? clickHere : buttonName;

				if (buttonArea.getName() == null || buttonArea.getName().equals("")) {
					setTextSizeForWidth(textPaint, textFontRatio * signCanvasArea.getWidth(), textFontRatio * signCanvasArea.getHeight(), realButtonName);
					canvas.drawText(realButtonName, signCanvasArea.getX() + (signCanvasArea.getWidth() / 2f), signCanvasArea.getY() + (signCanvasArea.getHeight() / 2f), textPaint);
				} else {
					setTextSizeForWidth(textPaint, textFontRatio * signCanvasArea.getWidth(), textFontRatio * signCanvasArea.getHeight() / 2f, realButtonName);
					canvas.drawText(clickHere, signCanvasArea.getX() + (signCanvasArea.getWidth() / 2f), signCanvasArea.getY() + ((signCanvasArea.getHeight() * 3f) / 7f), textPaint);
					canvas.drawText(buttonName, signCanvasArea.getX() + (signCanvasArea.getWidth() / 2f), signCanvasArea.getY() + ((signCanvasArea.getHeight() * 5f) / 7f), textPaint);
				}
			}
        }
    }
}
