// Stand-in for the ID-card detection library's camera fragment. There is no camera and no OCR
// here: the card "in front of the camera" is the one set with setCard (by a test or the start
// command). While capturing, the fragment looks every half second: with no card it reports idle;
// with one it reports the card detected and then the scan result built from that card.
package com.calratec.detection.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.calratec.detection.idcard.model.IdInformation;
import com.calratec.detection.idcard.model.OcrResultModel;
import com.calratec.detection.idcard.ocr.OcrListener;
import com.calratec.detection.idcard.util.IDCardDetectionConfiguration;

public class IDCardDetectionBaseFragment extends Fragment {
    private static final int LOOK_MILLIS = 500;
    private static IdInformation cardInformation;
    private static Bitmap cardPicture;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable look = this::look;
    private OcrListener listener;
    private IDCardDetectionConfiguration configuration = new IDCardDetectionConfiguration();
    private boolean capturing;

    /** The card held in front of the camera: what it says and its picture; nulls take it away. */
    public static void setCard(IdInformation information, Bitmap picture) {
        cardInformation = information;
        cardPicture = picture;
    }

    public static IDCardDetectionBaseFragment create(Context context) {
        return new IDCardDetectionBaseFragment();
    }

    public void setListener(OcrListener listener) {
        this.listener = listener;
    }

    public void setConfiguration(IDCardDetectionConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The preview: the card's picture inside a frame of the hint colour. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView preview = new ImageView(inflater.getContext());
        preview.setImageBitmap(cardPicture);
        preview.setBackgroundColor(configuration.getHintColor());
        int frame = Math.round(8 * inflater.getContext().getResources().getDisplayMetrics().density);
        preview.setPadding(frame, frame, frame, frame);
        return preview;
    }

    public void startCapture() {
        capturing = true;
        handler.removeCallbacks(look);
        handler.post(look);
    }

    /** Stops looking for a card; a scan already under way still completes. */
    public void stopCapture() {
        capturing = false;
        handler.removeCallbacks(look);
    }

    private void look() {
        if (!capturing || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (cardPicture == null) {
            listener.cardDetectionIdle();
            handler.postDelayed(look, LOOK_MILLIS);
            return;
        }
        OcrResultModel result = new OcrResultModel(configuration.isSkipOcr() ? null : cardInformation, cardPicture);
        listener.cardDetected();
        handler.post(() -> listener.cardScanCompleted(result));
    }
}
