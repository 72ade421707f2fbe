/*
 * Robolectric tests of SignaturePad that feed it MotionEvents through PadStrokes and check how it
 * responds. They cover which pointers are accepted, listener events, SVG output, ISO data in both
 * versions, extra channels on one device model, the stroke checkers, logging, and pen width,
 * colour and orientation. reset runs before and after every test. It restores the static
 * SignaturePadConfiguration and clears the static SignatureDeviceManager instance, so neither
 * settings nor a build model carry over between tests.
 */
package com.calratec.signing;

import static com.calratec.signing.PadStrokes.line;
import static com.calratec.signing.PadStrokes.newPad;
import static com.calratec.signing.PadStrokes.send;
import static com.calratec.signing.PadStrokes.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import com.calratec.signing.configuration.SignaturePadConfiguration;
import com.calratec.signing.control.NumberOfStrokesChecker;
import com.calratec.signing.control.TotalLengthChecker;
import com.calratec.signing.control.TotalTimeChecker;
import com.calratec.signing.event.SignatureDeviceManager;
import com.calratec.signing.listener.OnSignedListener;
import com.calratec.signing.utils.IsoType;
import com.elnonor.isolib.data.ChannelType;
import com.elnonor.isolib.data.IsoHeader;
import com.elnonor.isolib.data.IsoSignature;
import com.elnonor.isolib.data.SignPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SignaturePadTest {

    @Before
    @After
    public void reset() {
        PadStrokes.resetConfiguration();
        // Nulling the static instance keeps a manager made under another test's build model, such
        // as SM-T820, from being reused.
        ReflectionHelpers.setStaticField(SignatureDeviceManager.class, "instance", null);
    }

    @Test
    public void stylusStrokeIsCapturedAndListenerToldOfStartSignedClear() throws Exception {
        SignaturePad pad = newPad();
        final StringBuilder events = new StringBuilder();
        pad.setOnSignedListener(new OnSignedListener() {
            public void onStartSigning() { events.append("start "); }
            public void onSigned() { events.append("signed "); }
            public void onClear() { events.append("clear "); }
        });
        assertTrue(pad.isEmpty());

        assertTrue(line(pad, 50, 350, 100));
        assertFalse(pad.isEmpty());
        pad.clear();

        // One stroke followed by clear must fire exactly one start, one signed and one clear, in
        // that order.
        assertEquals("start signed clear ", events.toString());
        assertTrue(pad.isEmpty());
        assertFalse(pad.getSignatureAsSvg().contains("<path"));
        assertEquals(0, IsoSignature.fromIso(pad.getISOData(IsoType.ISO2014)).getPoints().size());
    }

    @Test
    public void fingerOnlyWhenAllowedAndTwoFingersRefused() throws Exception {
        SignaturePad pad = newPad();
        // A finger is refused by default: stroke returns false and nothing is recorded.
        assertFalse(stroke(pad, MotionEvent.TOOL_TYPE_FINGER, 50, 100, 150, 100, 250, 100));
        assertTrue(pad.isEmpty());

        SignaturePadConfiguration.setAllowNonPenPointer(true);
        // Even with non-pen pointers allowed, a down event carrying two pointers is refused.
        assertFalse(send(pad, MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, 0.5f, 50, 100, 150, 100));
        assertTrue(pad.isEmpty());
        assertTrue(stroke(pad, MotionEvent.TOOL_TYPE_FINGER, 50, 100, 150, 100, 250, 100));
        assertFalse(pad.isEmpty());
    }

    @Test
    public void svgHoldsTheStrokes() throws Exception {
        SignaturePad pad = newPad();
        line(pad, 50, 350, 100);

        String svg = pad.getSignatureAsSvg();
        assertTrue(svg.contains("width=\"400\" height=\"240\""));
        // Captures the M start point and the final point of each cubic path. Every start must be
        // at x of at least 50 with y at 100, and every end at x of at most 350.
        Matcher path = Pattern.compile("d=\"M([\\d.]+) ([\\d.]+) C[^\"]* ([\\d.]+) ([\\d.]+)\"").matcher(svg);
        int paths = 0;
        while (path.find()) {
            paths++;
            assertTrue(Float.parseFloat(path.group(1)) >= 50 && Float.parseFloat(path.group(3)) <= 350);
            assertEquals(100, Float.parseFloat(path.group(2)), 0.01);
        }
        assertTrue(paths > 10);
    }

    @Test
    public void isoDataOfBothVersionsParsesBackToTheStroke() throws Exception {
        SignaturePad pad = newPad();
        line(pad, 50, 350, 100);
        // ISO coordinates are in metres, computed as 0.0254 m per inch divided by the rounded
        // xdpi.
        double metresPerPx = 0.0254 / Math.round(pad.getResources().getDisplayMetrics().xdpi);

        for (IsoType type : new IsoType[]{IsoType.ISO2007, IsoType.ISO2014}) {
            IsoSignature signature = IsoSignature.fromIso(pad.getISOData(type));
            List<SignPoint> points = signature.getPoints();
            // A line from 50 to 350 in 20 px steps gives (350-50)/20+1 = 16 points.
            assertEquals(16, points.size());
            for (int i = 0; i < points.size(); i++) {
                SignPoint point = points.get(i);
                assertEquals((50 + 20 * i) * metresPerPx, point.getX(), 1e-4);
                // y is flipped to count from the bottom: 240-1-100 = 139 px, times metresPerPx.
                assertEquals((PadStrokes.HEIGHT - 1 - 100) * metresPerPx, point.getY(), 1e-4);
                assertEquals(i > 0, point.isPenDown());
                // On the default build model no pressure is stored, although every event carries
                // 0.5.
                assertEquals(0, point.getPressure(), 0);
                // 10 ms apart; the writers truncate DT to whole ms (twice on the 2014 read path)
                assertEquals(i > 0 ? 0.01 : 0, point.getDT(), 0.0021);
            }
        }
    }

    @Test
    public void galaxyTabS3AddsPressureAndPenAngles() throws Exception {
        // The SM-T820 build model makes the 2014 data also carry the pressure, S, azimuth and
        // elevation channels.
        ShadowBuild.setModel("SM-T820");
        SignaturePad pad = newPad();
        line(pad, 50, 350, 100);

        IsoSignature signature = IsoSignature.fromIso(pad.getISOData(IsoType.ISO2014));
        IsoHeader channels = signature.getRepresentations().get(0).getHeader();
        for (ChannelType type : new ChannelType[]{ChannelType.X, ChannelType.Y, ChannelType.F, ChannelType.DT,
                ChannelType.S, ChannelType.AZ, ChannelType.EL}) {
            assertTrue(type.name(), channels.containsChannel(type));
        }
        SignPoint point = signature.getPoints().get(3);
        // Sent pressure 0.5 reads back as 1.0. Azimuth is the 0.5 rad orientation in degrees,
        // about 28.65. Elevation is 90° minus the 1.0 rad tilt, about 32.70°.
        assertEquals(1.0, point.getPressure(), 1e-3);
        assertEquals(0.5 * 180 / Math.PI, point.getAzimuth(), 0.02);
        assertEquals((Math.PI / 2 - 1.0) * 180 / Math.PI, point.getElevation(), 0.02);
    }

    @Test
    public void checkersPassAndRefuseOnPadPoints() throws Exception {
        SignaturePad pad = newPad();
        // 300 px in 160 ms, resting once at x=190 (same place, new pressure): one stop
        for (int i = 0; i <= 15; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 15 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            send(pad, action, MotionEvent.TOOL_TYPE_STYLUS, 0.5f, 50 + 20 * i, 100);
            // The extra move at x=190 repeats a place with a new pressure, which makes the one
            // stop.
            if (i == 7) {
                send(pad, MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 0.6f, 190, 100);
            }
        }
        List<SignPoint> points = IsoSignature.fromIso(pad.getISOData(IsoType.ISO2014)).getPoints();
        // 300 px in centimetres: 300 × 2.54 / rounded xdpi.
        float lengthCm = 300 * 2.54f / Math.round(pad.getResources().getDisplayMetrics().xdpi);

        // Each checker gets one threshold just below the real value and one just above it: length
        // ±10%, time 0.12 and 0.2 around 0.16, and strokes 1 and 2 around one stroke.
        assertTrue(new TotalLengthChecker(lengthCm * 0.9f).check(points));
        assertFalse(new TotalLengthChecker(lengthCm * 1.1f).check(points));
        assertTrue(new TotalTimeChecker(0.12f).check(points));
        assertFalse(new TotalTimeChecker(0.2f).check(points));
        assertTrue(new NumberOfStrokesChecker(1).check(points));
        assertFalse(new NumberOfStrokesChecker(2).check(points));
    }

    @Test
    public void penDataStaysOutOfTheLog() throws Exception {
        SignaturePad pad = newPad();
        ShadowLog.clear();
        // y=123 and pressure 0.5 are chosen so that any logged pen value would show up as "123.0"
        // or "0.5".
        line(pad, 50, 350, 123);
        pad.getISOData(IsoType.ISO2014);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("123.0") || item.msg.contains("0.5"));
        }
    }

    @Test
    public void penWidthsColourAndOrientationChangeTheDrawing() throws Exception {
        SignaturePad pad = newPad();
        float density = pad.getResources().getDisplayMetrics().density;
        line(pad, 50, 350, 60);
        // With the default maximum of 7 px, no stroke is wider than 7 px scaled by the display
        // density.
        for (float width : strokeWidths(pad.getSignatureAsSvg())) {
            assertTrue(width <= 7 * density);
        }

        pad.clear();
        SignaturePadConfiguration.setMinPenWidhtPixelForSignature(10);
        SignaturePadConfiguration.setMaxPenWidthPixelForSignature(20);
        // setPenWidths has to be called for the new minimum and maximum to reach the pad already
        // on screen.
        pad.setPenWidths();
        pad.changePenColor(Color.RED);
        line(pad, 50, 350, 60);
        String svg = pad.getSignatureAsSvg();
        for (float width : strokeWidths(svg)) {
            assertTrue(width >= 10 * density);
        }
        assertTrue(svg.contains("stroke=\"#FF0000\""));
        assertFalse(svg.contains("stroke=\"#000000\""));

        SignaturePadConfiguration.setOrientation(SignaturePadConfiguration.Orientation.LANDSCAPELEFT);
        // LANDSCAPELEFT takes effect through applyOrientation as a 90° view rotation.
        pad.applyOrientation();
        assertEquals(90f, pad.getRotation(), 0);
    }

    private static float[] strokeWidths(String svg) {
        Matcher matcher = Pattern.compile("stroke-width=\"([\\d.]+)\"").matcher(svg);
        // The array is sized by splitting on the attribute name. Assertion fails if no
        // stroke-width is present.
        float[] widths = new float[svg.split("stroke-width=").length - 1];
        for (int i = 0; matcher.find(); i++) {
            widths[i] = Float.parseFloat(matcher.group(1));
        }
        assertTrue(widths.length > 0);
        return widths;
    }
}
