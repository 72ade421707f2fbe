/*
 * Exercises two app views under Robolectric. PdfAdapter's getView fills a row with an item's
 * title, date and user, and it reuses a row that is passed back in. BottomPreviewBar is measured,
 * laid out and drawn into a bitmap so that single pixels can be read back with native graphics.
 */
package com.calratec.digisignapp.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calratec.digisignapp.models.PdfAdapter;
import com.calratec.digisignapp.models.PdfItemModel;
import com.calratec.macrodentalsigned.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

/** The app's list row adapter for PDF items and the thumbnail strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pdfAdapterBindsTitleDateAndUserAndReusesRows() {
        ArrayList<PdfItemModel> items = new ArrayList<>();
        items.add(new PdfItemModel("Consent", "01-02-2024", "alice"));
        items.add(new PdfItemModel("Plan", "03-04-2024", "bob"));
        PdfAdapter adapter = new PdfAdapter(app, items);
        FrameLayout parent = new FrameLayout(app);
        // With no row to reuse, the adapter builds a new row for item 0.
        View row = adapter.getView(0, null, parent);
        assertEquals("Consent", ((TextView) row.findViewById(R.id.templateName)).getText().toString());
        // Passing the first row back as convertView must return that same view, now bound to item
        // 1.
        View reused = adapter.getView(1, row, parent);
        assertEquals(row, reused);
        assertEquals("03-04-2024", ((TextView) reused.findViewById(R.id.updatedAt)).getText().toString());
        assertEquals("bob", ((TextView) reused.findViewById(R.id.updatedBy)).getText().toString());
    }

    @Test
    public void bottomPreviewBarDrawsImagesThenPlaceholdersInEqualSlots() {
        BottomPreviewBar bar = new BottomPreviewBar(app, Robolectric.buildAttributeSet().build());
        Bitmap thumbnail = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        bar.setImages(Collections.singletonList(thumbnail));
        // Exact specs of 600 by 100 px, followed by layout, give the bar the size whose slots the
        // assertions below sample.
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 100);
        Bitmap drawn = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // six slots of 100 px: the thumbnail fills the first, colorPrimary the others
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        // x 350 is the middle of the fourth slot, which has no image.
        assertEquals(app.getColor(R.color.colorPrimary), drawn.getPixel(350, 50));
        // x 300 is the boundary between the third and fourth slots, where the test expects
        // colorAccent rather than the placeholder colour.
        assertEquals(app.getColor(R.color.colorAccent), drawn.getPixel(300, 50));
    }
}
