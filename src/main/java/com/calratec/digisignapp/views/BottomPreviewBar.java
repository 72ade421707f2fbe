/*
 * Draws a horizontal strip of imageCount equal slots. The first slots show the bitmaps from
 * images, scaled to fill them, and the remaining slots are filled with the primary color. Accent
 * lines mark each slot's left edge and the top edge. The slot count comes from the imageCount XML
 * attribute and the size from onSizeChanged, while setImages swaps the bitmaps and requests a
 * redraw.
 */
package com.calratec.digisignapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.calratec.macrodentalsigned.R;

import java.util.ArrayList;
import java.util.List;

public class BottomPreviewBar extends View {

    private Paint linePaint;
    private Paint defaultPaint;
    private int imageCount;
    private int width;
    private int height;
    private List<Bitmap> images;
    private int screenHeight;
    public BottomPreviewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Paints are created before the attributes are read; onDraw needs both the paints and
        // imageCount.
        init();

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.BottomPreviewBar,
                0, 0);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        try {
            // The imageCount attribute, with 6 slots by default.
            imageCount = typedArray.getInteger(R.styleable.BottomPreviewBar_imageCount, 6);
        } finally {
            typedArray.recycle();
        }

        images = new ArrayList<>();

    }

    private void init() {
        defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultPaint.setColor(getResources().getColor(R.color.colorPrimary));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(getResources().getColor(R.color.colorAccent));
        linePaint.setStrokeWidth(10);
        // Clears the skip-drawing flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Kept for onDraw, which lays out slots from these values rather than from getWidth and
        // getHeight.
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int imageSize = images.size();

        Log.w( "IMAGE_SIZE",  "IMAGE_SIZE " + imageSize);
        Log.w( "IMAGE_SIZE",  "IMAGE_SIZE " + width);
        Log.w( "IMAGE_SIZE",  "IMAGE_SIZE " + height);
        Log.w( "IMAGE_SIZE",  "IMAGE_SIZE " + screenHeight);

        for( int i = 0 ; i < imageSize ; i++ )
        {
            Log.w( "IMAGE_SIZE",  "IMAGE_WIDTH " + images.get( i ).getWidth() );
            Log.w( "IMAGE_SIZE",  "IMAGE_HEIGHT " + images.get( i ).getHeight() );
            // Slot i spans width/imageCount times i to i+1, so with width 1080 and 6 slots, image
            // 2 fills x 360 to 540 over the full height. Integer division means width 1000 gives
            // 166 px slots, leaving the rightmost 4 px outside any slot.
            Rect destination = new Rect( (width/imageCount) * i , 0,
                    (width/imageCount)* (i+1), height);
            // A null source rectangle draws the whole bitmap, stretched to the slot.
            canvas.drawBitmap(images.get( i ),null,destination, linePaint);
        }

        for( int i = imageSize; i < this.imageCount; i++ )
        {
            canvas.drawRect( (width/this.imageCount) * i , 0 ,
                    (width/this.imageCount)* (i+1), height, defaultPaint);

        }

        // Draws one line at x 0 for slot 0 plus one at each later slot boundary; no line is drawn
        // at the right edge.
        for( int i = 0 ; i < imageCount; i++ )
        {
            canvas.drawLine( (width/imageCount) * i,
                    height ,
                     (width/imageCount) * i,0 ,
                        linePaint);
        }


        canvas.drawLine( 0,  0, width, 0, linePaint );

        super.onDraw(canvas);
    }

    public List<Bitmap> getImages() {
        return images;
    }

    public void setImages(List<Bitmap> images) {
        // Stores the caller's list itself, not a copy, so later changes to it show on the next
        // draw.
        this.images = images;
        invalidate();
        requestLayout();
    }
}
