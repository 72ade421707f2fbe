/*
 * Hosts an ID-card scanning fragment and passes its events back to the caller. onCreate prepares
 * the Tesseract pool and builds a detection configuration from the static card type. It then wires
 * a listener that forwards every fragment event to the static ocrListener, attaches the fragment
 * and starts capture. Callers must assign ocrListener, and optionally call setCardType, before the
 * activity is created, because both are read only from onCreate onward. A completed scan closes
 * the activity, and a detected card stops capture.
 */
package com.calratec.scan;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calratec.detection.idcard.IDCardDetectionBaseFragment;
import com.calratec.detection.idcard.model.CardType;
import com.calratec.detection.idcard.model.OcrResultModel;
import com.calratec.detection.idcard.ocr.OcrListener;
import com.calratec.detection.idcard.ocr.Util;
import com.calratec.detection.idcard.util.IDCardDetectionConfiguration;
import com.calratec.signing.R;

public class CalratecScanActivity extends AppCompatActivity {

    /**
     * Must be assigned before the activity starts, since each callback below calls it directly.
     */
    public static OcrListener ocrListener;
    private IDCardDetectionBaseFragment fragment;
    private IDCardDetectionConfiguration configuration;

    /**
     * Static, so a value set through setCardType applies to the next activity created. It defaults
     * to NEW_ID.
     */
    private static CardType cardType = CardType.NEW_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.createTesseractPool(this);
        setContentView(R.layout.activity_calratec_scan);

        fragment = IDCardDetectionBaseFragment.create(getApplicationContext());
        configuration = new IDCardDetectionConfiguration();
        configuration.setCardType(cardType);
        configuration.setHintColor(Color.GREEN);
        configuration.setSkipOcr(false);

        fragment.setListener(new OcrListener() {
            @Override
            public void cardScanCompleted(OcrResultModel result) {
                // The result is delivered before finish so the caller has it by the time the
                // screen closes.
                ocrListener.cardScanCompleted(result);
                finish();
            }

            @Override
            public void cardDetected() {
                ocrListener.cardDetected();
                // Capture halts once a card is detected. Later events then come from the
                // fragment's own processing.
                fragment.stopCapture();
            }

            @Override
            public void cardDetectionFailed(boolean show) {
                ocrListener.cardDetectionFailed(show);
            }

            @Override
            public void cardDetectionIdle() {
                ocrListener.cardDetectionIdle();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_camera, fragment).commit();
        // Configuration and capture start are applied to the fragment instance right after the
        // transaction is committed.
        fragment.setConfiguration(configuration);
        fragment.startCapture();
    }

    public static CardType getCardType() {
        return cardType;
    }

    public static void setCardType(CardType ct) {
        cardType = ct;
    }
}
