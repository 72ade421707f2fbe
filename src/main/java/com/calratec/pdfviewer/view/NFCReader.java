package com.calratec.pdfviewer.view;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.MRZInfo;

import java.io.IOException;

/**
 * Waits for the ID card's chip, opens it with BAC from the document number, birth date and expiry
 * date set in the static fields, reads DG1 and hands its MRZ data to ocrView.NFCCompleted. No NFC,
 * a failed read or leaving the screen reports (null, false).
 */
public class NFCReader extends Activity {
    public static OnClickOCRView ocrView;
    public static String docNumber;
    public static String birthYear;
    public static String expiryDate;

    private NfcAdapter nfcAdapter;
    private boolean completed;
    private boolean dispatching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
            complete(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null && !completed) {
            Intent intent = new Intent(this, NFCReader.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, new String[][]{{IsoDep.class.getName()}});
            dispatching = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dispatching) {
            nfcAdapter.disableForegroundDispatch(this);
            dispatching = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        final IsoDep isoDep = tag == null ? null : IsoDep.get(tag);
        if (isoDep == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                complete(readMrz(isoDep));
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        complete(null);
    }

    private MRZInfo readMrz(IsoDep isoDep) {
        try {
            PassportService service = new PassportService(new IsoDepCardService(isoDep),
                    PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, PassportService.DEFAULT_MAX_BLOCKSIZE, false, false);
            service.open();
            service.sendSelectApplet(false);
            service.doBAC(new BACKey(docNumber, toMrzDate(birthYear), toMrzDate(expiryDate)));
            return new DG1File(service.getInputStream(PassportService.EF_DG1)).getMRZInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /** dd.MM.yyyy (any separators) as the MRZ's yyMMdd; six digits are taken as they are. */
    private static String toMrzDate(String date) {
        String digits = date == null ? "" : date.replaceAll("\\D", "");
        if (digits.length() == 8) {
            return digits.substring(6, 8) + digits.substring(2, 4) + digits.substring(0, 2);
        }
        return digits;
    }

    private void complete(final MRZInfo mrzInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (completed) {
                    return;
                }
                completed = true;
                ocrView.NFCCompleted(mrzInfo, mrzInfo != null);
                finish();
            }
        });
    }

    /** The chip's APDU channel for jmrtd, over Android's IsoDep. */
    private static class IsoDepCardService extends CardService {
        private final IsoDep isoDep;

        IsoDepCardService(IsoDep isoDep) {
            this.isoDep = isoDep;
        }

        @Override
        public void open() throws CardServiceException {
            try {
                if (!isoDep.isConnected()) {
                    isoDep.connect();
                }
                state = SESSION_STARTED_STATE;
            } catch (IOException e) {
                throw new CardServiceException("no connection to the chip", e);
            }
        }

        @Override
        public boolean isOpen() {
            return isoDep.isConnected();
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
            try {
                return new ResponseAPDU(isoDep.transceive(command.getBytes()));
            } catch (IOException e) {
                throw new CardServiceException("chip did not answer", e);
            }
        }

        @Override
        public byte[] getATR() {
            return isoDep.getHistoricalBytes();
        }

        @Override
        public void close() {
            try {
                isoDep.close();
            } catch (IOException e) {
                // already closed
            }
            state = SESSION_STOPPED_STATE;
        }

        @Override
        public boolean isConnectionLost(Exception e) {
            return e.getCause() instanceof IOException;
        }
    }
}
