/*
 * Drives a server-side remote key pair signing transaction in which the signature itself is made
 * by a PdfRemoteSigner. initialize reads the signer's certificate and chain, converts them to
 * strings and registers them with the server under the transaction id; sign fetches the
 * to-be-signed bytes from the server, has the remote signer sign them and uploads the result;
 * waitForFinishStatus polls until the server reports finished; finalize closes the transaction on
 * the server. Every result arrives through a CalratecServiceListener. Polling sleeps on
 * AsyncTask's thread pool, then calls the server from onPostExecute, retrying while the server
 * answers not found, with one retry counter shared by the fetch and the status poll.
 */
package com.calratec.pdfviewer.security;

import android.os.AsyncTask;
import android.util.Log;

import com.calratec.pdfviewer.security.util.RemoteKeyPairConverter;
import com.calratec.pdfviewer.security.util.SigningCertificateHolder;
import com.calratec.server.error.NotFoundException;
import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.model.RemoteKeyPairInitModel;
import com.calratec.signing.model.RemoteKeyPairSignModel;
import com.calratec.signing.model.RemoteKeyPairStatusModel;
import com.calratec.signing.model.RemoteKeyPairToBeSignedModel;
import com.calratec.signing.model.SimpleMessageModel;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class PdfViewerRemoteSigner {

    private static final String TAG = "SignLibrary.PdfVRSigner";
    /**
     * Identifies the transaction in every ServerCall made here.
     */
    private String transactionId;
    private PdfRemoteSigner remoteSigner;
    /**
     * Milliseconds slept before each poll; with RETRY_COUNT of 60 a poll loop waits at most about
     * 60 × 4000 ms = 240 s, plus server response times.
     */
    private static final int RETRY_INTERVAL = 4000;
    private static final int RETRY_COUNT = 60;
    /**
     * Shared by getToBeSignedData and waitForFinishStatus and reset only at the start of sign, so
     * a status poll after sign continues counting from the value the fetch left.
     */
    private int currentRetryCount = 0;
    /**
     * Set once the to-be-signed data has been received; from then on getToBeSignedData returns
     * immediately.
     */
    private boolean isGetToBeSignedDataFinished = false;
    /**
     * Set once the server reports finished; from then on waitForFinishStatus returns immediately.
     */
    private boolean isWaitForFinishStatusFinished = false;

    public PdfViewerRemoteSigner(String _calratecTransactionId, PdfRemoteSigner _remoteSigner) {
        transactionId = _calratecTransactionId;
        remoteSigner = _remoteSigner;
    }

    public void initialize(final CalratecServiceListener<SimpleMessageModel> _callback) {
        // A missing signer is reported through the callback rather than thrown.
        if(remoteSigner == null) {
            _callback.onFailure(new NullPointerException("remoteSigner is null"));
            return;
        }
        Log.i(TAG, "initialize started");
        final RemoteKeyPairInitModel remoteKeyPairInitModel = new RemoteKeyPairInitModel();
        remoteSigner.readCertificates(new CalratecServiceListener<SigningCertificateHolder>() {
            @Override
            public void onSuccess(SigningCertificateHolder _certificateHolder) {
                // Exceptions from certificate conversion or from starting the server call go to
                // _callback.onFailure instead of escaping the signer's callback.
                try {
                    Log.i(TAG, "PdfRemoteSigner readCertificates done");
                    // The whole signing certificate, converted to a string, is sent as the public
                    // key value.
                    remoteKeyPairInitModel.setPublicKey(RemoteKeyPairConverter.certificateToString(_certificateHolder.getSigningCertificate()));
                    List<String> certificatesChain = new ArrayList<String>();
                    // The chain keeps the order the holder returns; an empty chain sends an empty
                    // list.
                    for (X509Certificate certificate : _certificateHolder.getCertificateChain()) {
                        certificatesChain.add(RemoteKeyPairConverter.certificateToString(certificate));
                    }
                    remoteKeyPairInitModel.setCertificateChain(certificatesChain);
                    remoteKeyPairInitModel.setTransactionId(PdfViewerRemoteSigner.this.transactionId);
                    ServerCall.remoteKeyPairInitialize(remoteKeyPairInitModel, new CalratecServiceListener<SimpleMessageModel>() {
                        @Override
                        public void onSuccess(SimpleMessageModel _data) {
                            Log.i(TAG, "RemoteKeyPair Initialized");
                            _callback.onSuccess(_data);
                        }

                        @Override
                        public void onFailure(Exception _e) {
                            Log.i(TAG, "Error during RemoteKeyPair Initialize");
                            _callback.onFailure(_e);
                        }
                    });
                } catch (Exception _e) {
                    _callback.onFailure(_e);
                }
            }

            @Override
            public void onFailure(Exception _e) {
                _callback.onFailure(_e);
            }
        });
    }

    /**
     * Chains three asynchronous steps, fetch the to-be-signed bytes, sign them with the remote
     * signer, upload the signed content, and stops at the first failure, which goes to _callback.
     */
    public void sign(final CalratecServiceListener<SimpleMessageModel> _callback) {
        // Gives the fetch the full 60 retries, whatever an earlier poll left in the shared
        // counter.
        currentRetryCount = 0;
        // The final false argument makes the first fetch go out without the 4 s delay; only
        // retries sleep first.
        getToBeSignedData(new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(byte[] _toBeSigned) {
                Log.i(TAG, "getToBeSigned fetched");
                remoteSigner.sign(_toBeSigned, new CalratecServiceListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] _signedContent) {
                        Log.i(TAG, "Signed by pinpad");
                        RemoteKeyPairSignModel remoteKeyPairSignModel = new RemoteKeyPairSignModel();
                        // The signed bytes are turned into a string by the converter before
                        // upload.
                        remoteKeyPairSignModel.setSignedContent(RemoteKeyPairConverter.contentToString(_signedContent));
                        ServerCall.remoteKeyPairSign(transactionId, remoteKeyPairSignModel, new CalratecServiceListener<SimpleMessageModel>() {
                            @Override
                            public void onSuccess(SimpleMessageModel _data) {
                                Log.i(TAG, "RemoteKeyPair signed");
                                _callback.onSuccess(_data);
                            }

                            @Override
                            public void onFailure(Exception _e) {
                                Log.i(TAG, "Error during ServerCall RemoteKeyPair sign");
                                _callback.onFailure(_e);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception _e) {
                        _callback.onFailure(_e);
                    }
                });

            }

            @Override
            public void onFailure(Exception _e) {
                Log.i(TAG, "Error during getToBeSigned fetch");
                _callback.onFailure(_e);
            }
        }, false);
    }

    /**
     * Polls the transaction status: each attempt sleeps RETRY_INTERVAL on a background thread,
     * then queries the server. A status of finished, in any letter case, succeeds; any other
     * status or a NotFoundException retries while the counter is below 60; other errors fail at
     * once. Example: counter at 0 and the third query returns finished, so the callback fires
     * after about 12 s with the counter at 2.
     */
    public void waitForFinishStatus(final CalratecServiceListener<Void> _callback) {
        // After a finished status, further calls return without invoking the callback.
        if(isWaitForFinishStatusFinished) {
            Log.i(TAG, "waitForFinishStatus finished successfully");
            return;
        }
        AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Log.i(TAG, "waitForFinishStatus async called");
                try {
                    Thread.sleep(RETRY_INTERVAL);
                } catch (InterruptedException _e) {
                    Log.i(TAG, "Error during waitForFinishStatus");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void _aVoid) {
                // Checked again because the flag may have been set while this attempt was
                // sleeping.
                if(isWaitForFinishStatusFinished) {
                    Log.i(TAG, "remoteKeyPairGetToBeSigned is not called, waitForFinishStatus finished successfully");
                    return;
                }
                Log.i(TAG, "remoteKeyPairGetToBeSigned called");
                ServerCall.remoteKeyPairGetStatus(transactionId, new CalratecServiceListener<RemoteKeyPairStatusModel>() {
                    @Override
                    public void onSuccess(RemoteKeyPairStatusModel data) {
                        if(data.getStatus().toLowerCase().equals("finished")) {
                            _callback.onSuccess(null);
                            isWaitForFinishStatusFinished = true;
                        } else {
                            // A status other than finished is retried just like a not-found
                            // answer.
                            if(currentRetryCount < RETRY_COUNT) {
                                currentRetryCount++;
                                Log.i(TAG, "GetToBeSigned retry count: " + currentRetryCount);
                                waitForFinishStatus(_callback);
                            } else {
                                // After 60 retries the timeout is reported as a new
                                // NotFoundException.
                                _callback.onFailure(new NotFoundException("Status can not be achieved"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception _e) {
                        // Only NotFoundException counts as not ready yet; any other error ends
                        // polling.
                        if(_e instanceof NotFoundException) {
                            if(currentRetryCount < RETRY_COUNT) {
                                currentRetryCount++;
                                Log.i(TAG, "GetToBeSigned retry count: " + currentRetryCount);
                                waitForFinishStatus(_callback);
                            } else {
                                _callback.onFailure(_e);
                            }
                        } else {
                            _callback.onFailure(_e);
                        }
                    }
                });
            }
        };
        // THREAD_POOL_EXECUTOR lets the sleep run in parallel with other AsyncTasks instead of
        // queuing behind them.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        Log.i(TAG, "getToBeSignedData executed");
    }

    /**
     * Hands the server's finalize result straight to _callback; the parameter makes this an
     * overload of Object.finalize, not an override.
     */
    public void finalize(final CalratecServiceListener<Void> _callback) {
        ServerCall.remoteKeyPairFinalize(transactionId, _callback);
    }

    /**
     * Fetches the content to sign, retrying on NotFoundException while the counter is below 60
     * with a RETRY_INTERVAL sleep before each retry, and converts the received string back to
     * bytes. Example: five not-found answers from a counter of 0 mean five retries, the sixth
     * request going out about 20 s after the first.
     */
    private void getToBeSignedData(final CalratecServiceListener<byte[]> _callback, boolean _waitForRetry) {
        if(isGetToBeSignedDataFinished) {
            Log.i(TAG, "getToBeSignedData finished successfully");
            return;
        }
        AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Log.i(TAG, "getToBeSignedData async called");
                // _waitForRetry is false only on the first call from sign, so only that request
                // goes out without sleeping.
                if(_waitForRetry) {
                    try {
                        Thread.sleep(RETRY_INTERVAL);
                    } catch (InterruptedException _e) {
                        Log.i(TAG, "Error during ServerCall getToBeSignedData");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void _aVoid) {
                // Checked again because the data may have arrived while this attempt was sleeping.
                if(isGetToBeSignedDataFinished) {
                    Log.i(TAG, "remoteKeyPairGetToBeSigned is not called, getToBeSignedData finished successfully");
                    return;
                }
                Log.i(TAG, "remoteKeyPairGetToBeSigned called");
                ServerCall.remoteKeyPairGetToBeSigned(transactionId, new CalratecServiceListener<RemoteKeyPairToBeSignedModel>() {
                    @Override
                    public void onSuccess(RemoteKeyPairToBeSignedModel _data) {
                        // Marked finished before the bytes are handed on, so any later call
                        // returns without a server request.
                        isGetToBeSignedDataFinished = true;
                        _callback.onSuccess(RemoteKeyPairConverter.stringToContent(_data.getToBeSignedContent()));
                    }

                    @Override
                    public void onFailure(Exception _e) {
                        // Not found means the content is not ready yet; other errors go straight
                        // to the callback.
                        if(_e instanceof NotFoundException) {
                            if(currentRetryCount < RETRY_COUNT) {
                                currentRetryCount++;
                                Log.i(TAG, "GetToBeSigned retry count: " + currentRetryCount);
                                getToBeSignedData(_callback, true);
                            } else {
                                _callback.onFailure(_e);
                            }
                        } else {
                            _callback.onFailure(_e);
                        }
                    }
                });
            }
        };
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        Log.i(TAG, "getToBeSignedData executed");
    }
}
