/*
 * A page-flipping Android view for filling and signing PDF forms. It loads a document from a file,
 * from bytes, from a server template or from a server document id or token. Each load opens a new
 * core, starts a new audit trail and rebuilds the page adapter and click handlers from the
 * template. Those handlers collect signatures and captured images into collections that this view
 * holds and shares with them. The save and sign methods attach those images to the signatures and
 * post everything to the server. When a template field uses remote signing, they also walk the
 * user through inserting and removing a hardware token, one field at a time.
 */
package com.calratec.pdfviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.calratec.opencv.android.OpenCVLoader;
import com.calratec.pdfviewer.base.Hit;
import com.calratec.pdfviewer.base.LinkInfoVisitor;
import com.calratec.pdfviewer.base.SearchTaskResult;
import com.calratec.pdfviewer.cache.PdfCacheManager;
import com.calratec.pdfviewer.configuration.PdfViewerConfiguration;
import com.calratec.pdfviewer.core.LinkInfo;
import com.calratec.pdfviewer.core.LinkInfoExternal;
import com.calratec.pdfviewer.core.LinkInfoInternal;
import com.calratec.pdfviewer.core.LinkInfoRemote;
import com.calratec.pdfviewer.core.PDFAlert;
import com.calratec.pdfviewer.core.PDFCore;
import com.calratec.pdfviewer.event.PdfEventListener;
import com.calratec.pdfviewer.event.SignaturePadListener;
import com.calratec.pdfviewer.exception.IncompletedRequiredFieldsException;
import com.calratec.pdfviewer.exception.PdfViewerCreationException;
import com.calratec.pdfviewer.listener.ButtonClickEventListener;
import com.calratec.pdfviewer.listener.OnClickBiometric;
import com.calratec.pdfviewer.listener.OnClickImageField;
import com.calratec.pdfviewer.listener.OnClickOcr;
import com.calratec.pdfviewer.listener.OnClickPhotoEvidence;
import com.calratec.pdfviewer.listener.OnClickSignature;
import com.calratec.pdfviewer.security.PdfRemoteSigner;
import com.calratec.pdfviewer.security.PdfRemoteSignerSelector;
import com.calratec.pdfviewer.security.PdfViewerRemoteSigner;
import com.calratec.pdfviewer.security.util.RemoteKeyPairSigningUtil;
import com.calratec.pdfviewer.task.AsyncTask;
import com.calratec.pdfviewer.task.CancellableAsyncTask;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.PdfUtil;
import com.calratec.pdfviewer.util.RequiredFieldsUtil;
import com.calratec.pdfviewer.util.Util;
import com.calratec.pdfviewer.view.OnClickBiometricView;
import com.calratec.pdfviewer.view.OnClickFreeImageField;
import com.calratec.pdfviewer.view.OnClickFreeImageFieldView;
import com.calratec.pdfviewer.view.OnClickImageFieldView;
import com.calratec.pdfviewer.view.OnClickOCRView;
import com.calratec.pdfviewer.view.OnClickPhotoEvidenceView;
import com.calratec.pdfviewer.view.OnClickSignatureFactory;
import com.calratec.pdfviewer.view.OnClickSignatureView;
import com.calratec.pdfviewer.view.PageView;
import com.calratec.pdfviewer.view.PdfPageAdapter;
import com.calratec.pdfviewer.view.PdfView;
import com.calratec.pdfviewer.view.ReaderView;
import com.calratec.server.Authentication;
import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.util.GsonUTCDateAdapter;
import com.calratec.signing.R;
import com.calratec.signing.model.AuditResultModel;
import com.calratec.signing.model.DocumentShowPdfModel;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfFillModel;
import com.calratec.signing.model.PdfPhotoEvidenceFieldModel;
import com.calratec.signing.model.PdfSignatureAdditionalDataModel;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.calratec.signing.model.PdfTemplateModel;
import com.calratec.signing.model.SignWithTemplateModel;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplatePdfSignature;
import com.calratec.signing.model.TemplateSignModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Per-document state (core, template, data model, trail, collections) is replaced by every load;
 * the click views built in setup() hold references to the collections created there, so they must
 * be created in that same call.
 */
public class PdfViewer extends ReaderView {
    /**
     * Base64 text of the bytes given to the last byte-array load; load(File) leaves it as it was,
     * and signWithTemplate() sends it to the server as the document content.
     */
    private String fileData;
    /**
     * Signature id to biometric image string; the signature and biometric views write into it, and
     * checkSignatureAdditionalData() turns each entry into FACEBIOMETRIC data on the matching
     * signature.
     */
    private HashMap<String, String> biometrics;
    private OnClickOcr onClickOcr;
    private OnClickBiometric onClickBiometric;
    private OnClickSignature onClickSignature;
    private ButtonClickEventListener buttonClickEventListener;
    private PdfEventListener pdfEventListener;
    private SignaturePadListener signaturePadListener;
    private OnClickSignatureFactory onClickSignatureFactory;
    private PdfRemoteSignerSelector remoteSignerSelector;
    private ProgressDialog progressDialog;
    private OnClickImageField onClickImage;
    /**
     * Handed only to the OCR view, which records its results here.
     */
    private HashMap<String, Boolean> ocrResults;
    private OnClickPhotoEvidence onClickPhotoEvidence;
    private OnClickFreeImageField onClickFreeImageField;
    /**
     * Signatures captured on the pages; the adapter and the signature, OCR, biometric and
     * photo-evidence views all share this list, and the save and sign paths send it.
     */
    private List<TemplatePdfSignature> signatures;
    /**
     * Signature id to identity-card image, filled by the signature and OCR views and attached as
     * IDENTITYCARD data.
     */
    private HashMap<String, String> identityCards;
    /**
     * Keyed by photo-evidence field id, not by signature id; checkSignatureAdditionalData() maps
     * each field to its signature through the template.
     */
    private HashMap<String, String> photoEvidences;
    private PdfTemplateModel pdfTemplateModel;
    private PdfDataModel pdfData;
    /**
     * Audit trail begun by each load; its id is sent as the document id of template sign requests,
     * and a COMPLETE entry is sent after a successful sign.
     */
    private AuditTrail trail;
    private static final String TAG = "SignLibrary.PdfViewer";
    private Template template;
    private final Context mContext;
    private boolean mLinksEnabled = false;
    private boolean tapDisabled = false;
    private PDFCore core;
    private String docId;
    private String documentName;
    /**
     * Cleared by destroyAlertWaiter() so that an open alert dialog stops replying to the core and
     * stops starting new waiters.
     */
    private boolean mAlertsActive = false;
    private AlertDialog mAlertDialog;
    /**
     * Background task blocked in core.waitForAlert(); at most one exists, because
     * createAlertWaiter() cancels the previous one first.
     */
    private AsyncTask<Void, Void, PDFAlert> mAlertTask;
    private AlertDialog.Builder mAlertBuilder;
    /**
     * Width in pixels of the edge band where a tap turns the page; computed in setup() from screen
     * density.
     */
    private int tapPageMargin;
    /**
     * Android secure-settings id read in the field initializer, which runs after the View
     * constructor, so getContext() is already set; it is logged and sent with template sign
     * requests.
     */
    private String deviceId = Settings
            .Secure
            .getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
    private static final float TOUCH_TOLERANCE = 2;
    private float mX, mY;
    /**
     * Shared cache used by the template-model load to fetch or reuse a local copy of the template
     * PDF.
     */
    private PdfCacheManager pdfCacheManager = PdfCacheManager.getInstance();
    /**
     * When true, the gesture overrides below drop scrolls, flings, pinches and edge-tap paging,
     * while taps on fields still work.
     */
    private boolean disableScrolling = false;

    private JsonObject optionalData;
    /**
     * Tasks started by this view, kept so onDetachedFromWindow() can cancel pending or running
     * ones; edits are also wrapped in synchronized(this) blocks.
     */
    private List<AsyncTask> asyncTaskList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Only stores the context; nothing is shown until one of the load methods is called.
     */
    public PdfViewer(Context context) {
        super(context);
        mContext = context;
    }

    public PdfViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Opens a local PDF with an empty template and no data model, so the pages show without
     * fields; checkPdfData() then creates an empty data model.
     */
    public void load(File pdf) throws
            PdfViewerCreationException {
        PdfTemplateModel pdfTemplateModel = new PdfTemplateModel();
        pdfTemplateModel.setTemplate(new Template());

        load(pdf, pdfTemplateModel, null);
    }

    /**
     * Same as the file variant, but the bytes are kept as Base64 in fileData and the document gets
     * a random docId.
     */
    public void load(byte[] pdf) throws PdfViewerCreationException {
        PdfTemplateModel pdfTemplateModel = new PdfTemplateModel();
        pdfTemplateModel.setTemplate(new Template());

        load(pdf, pdfTemplateModel, null);
    }

    /**
     * Starts with an empty data model, which checkPdfData() fills from the template's fields once
     * the template has arrived.
     */
    public void load(final String templateId, final CalratecServiceListener<Void> listener) {
        load(templateId, new PdfDataModel(), listener);
    }

    /**
     * Two asynchronous steps: fetch the template model by id, store it, then load its PDF through
     * the cache; a failure in either step reaches the listener and nothing is loaded.
     */
    public void load(final String templateId, final PdfDataModel pdfDataModel, final CalratecServiceListener<Void> listener) {
        ServerCall.getTemplate(templateId, new CalratecServiceListener<PdfTemplateModel>() {
            @Override
            public void onSuccess(PdfTemplateModel data) {
                pdfTemplateModel = data;
                load(pdfTemplateModel, pdfDataModel,
                        listener);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });
    }

    /**
     * Gets the template's PDF file from the cache and opens it; a PdfViewerCreationException
     * during opening is sent to the listener's onFailure rather than thrown.
     */
    public void load(final PdfTemplateModel pdfTemplateModel, final PdfDataModel pdfDataModel, final CalratecServiceListener<Void> listener) {
                pdfCacheManager.getCachedPdf(pdfTemplateModel, Util.getActivity(mContext), new CalratecServiceListener<File>() {
                    @Override
                    public void onSuccess(File pdfFile) {
                        try{
                            load(pdfFile, pdfTemplateModel, pdfDataModel);
                            listener.onSuccess(null);
                        }catch (PdfViewerCreationException e){
                            listener.onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        listener.onFailure(e);
                    }
                });
    }

    /**
     * Empty data model variant of the optional-data load.
     */
    public void load(String templateId, JsonObject optionalData, CalratecServiceListener<Void> listener){
        load(templateId, optionalData, new PdfDataModel(), listener);
    }

    /**
     * Like the plain template-id load, but the PDF is generated by the server with optionalData
     * instead of coming from the cache.
     */
    public void load(String templateId, JsonObject optionalData, PdfDataModel pdfDataModel, CalratecServiceListener<Void> listener) {
        ServerCall.getTemplate(templateId, new CalratecServiceListener<PdfTemplateModel>() {
            @Override
            public void onSuccess(PdfTemplateModel data) {
                pdfTemplateModel = data;
                load(pdfTemplateModel, pdfDataModel, optionalData, listener);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });
    }

    /**
     * Writes the generated bytes to files/pdfs/<templateId>.pdf and opens that file. An existing
     * file is overwritten, since FileOutputStream truncates it. Any exception, I/O or creation,
     * goes to the listener. The optionalData here only shapes the generated PDF; sign requests
     * read the field set through setOptionalData().
     */
    public void load(final PdfTemplateModel pdfTemplateModel, final PdfDataModel pdfDataModel, JsonObject optionalData, final CalratecServiceListener<Void> listener){
        fetchPdf(pdfTemplateModel.getId(), optionalData, new CalratecServiceListener<byte[]>() {
                @Override
                public void onSuccess(byte[] data) {
                    try {
                        String name = pdfTemplateModel.getId() + ".pdf";
                        File pdfFile = new File(getParentFolder(Util.getActivity(mContext)), name);
                        pdfFile.createNewFile();
                        try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                            fos.write(data);
                        }
                        load(pdfFile, pdfTemplateModel, pdfDataModel);
                        listener.onSuccess(null);
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    listener.onFailure(e);
                }
            });
        }

    /**
     * Creates the pdfs folder under the app's private files directory on first use and returns it.
     */
    private File getParentFolder(Activity context) {
        File parentFolder = new File(context.getFilesDir(), "pdfs");
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        return parentFolder;
    }
    
    /**
     * Requests a server-side generated PDF using the global viewer configuration (TIFF, image
     * type, DPI, scaling and width), an empty data model and the caller's optional data; the bytes
     * come back through the listener.
     */
    private void fetchPdf(String id, JsonObject optionalData, CalratecServiceListener<byte[]> listener){
        PdfDataModel pdf = new PdfDataModel();
        PdfFillModel fillModel = new PdfFillModel();

        fillModel.setTiff(PdfViewerConfiguration.isOptimized());
        fillModel.setImageType(PdfViewerConfiguration.getImageType());
        fillModel.setDpi(PdfViewerConfiguration.getDPI());

        fillModel.setScaling(PdfViewerConfiguration.getScaling());
        fillModel.setWidth(PdfViewerConfiguration.getWidth());

        fillModel.setPdfData(pdf);
        fillModel.setOptionalData(optionalData);

        ServerCall.generatePdf(id, fillModel, listener);
    }

    /**
     * Core load path for a file. The steps run in this order: release the old core, store the
     * model, check it, open a new core, make a random "DID-" docId, start the trail. Every
     * exception inside the try is wrapped in PdfViewerCreationException, including the one thrown
     * for a null model. setup() runs outside the try, so its own exception propagates unwrapped.
     */
    public void load(File pdf, PdfTemplateModel pdfTemplateModel, PdfDataModel pdfData) throws PdfViewerCreationException {

        try {
            // Frees the previous document's core before a new one replaces the field; on the first
            // load the core is null and this does nothing.
            releasePreviousResources();
            // Assigned before the null check, so a failed load with a null model still leaves the
            // field null.
            this.pdfTemplateModel = pdfTemplateModel;

            // template
            if(pdfTemplateModel == null){
                throw new PdfViewerCreationException(getContext().getString(R.string.pdftemplatemodel_cannot_be_null));
            }
            this.template = pdfTemplateModel.getTemplate();
            this.pdfData = pdfData;

            // document and docId
            core = new PDFCore(mContext, pdf.getAbsolutePath());
            // A random id per load, so loading the same file twice gives two separate audit
            // trails.
            docId = "DID-" + UUID.randomUUID().toString();

            startAuditTrail();
        }catch(Exception ex){
            throw new PdfViewerCreationException(ex);
        }

        // Needs core, template and trail set above; it builds the adapter and handlers against
        // them.
        setup();
    }

    /**
     * No document id, so a random docId is generated.
     */
    public void load(byte[] pdf, PdfTemplateModel pdfTemplateModel, PdfDataModel pdfData) throws PdfViewerCreationException {
        load(pdf, pdfTemplateModel, pdfData, null);
    }

    /**
     * Byte-array load. A non-null documentId becomes docId, which signDocument() uses as the
     * server document to sign; otherwise a random "DID-" id is made. Error wrapping matches the
     * file load.
     */
    public void load(byte[] pdf, PdfTemplateModel pdfTemplateModel, PdfDataModel pdfData, String documentId) throws PdfViewerCreationException {
        try {
            releasePreviousResources();
            this.pdfTemplateModel = pdfTemplateModel;

            // template

            if(pdfTemplateModel == null){
                throw new PdfViewerCreationException(getContext().getString(R.string.pdftemplatemodel_cannot_be_null));
            }
            this.template = pdfTemplateModel.getTemplate();
            this.pdfData = pdfData;

            // Kept only for signWithTemplate(), which uploads the document content along with the
            // signatures.
            fileData = Base64.encodeToString(pdf, Base64.DEFAULT);

            // document and docId
            core = new PDFCore(mContext, pdf, "pdf");
            if (documentId == null) {
                docId = "DID-" + UUID.randomUUID().toString();
            } else {
                docId = documentId;
            }

            startAuditTrail();
        }catch(Exception ex){
            throw new PdfViewerCreationException(ex);
        }

        setup();
    }

    /**
     * Fetches the signed PDF and shows it with an empty template, so it has no fields. Failures
     * are only logged or printed and no caller is told; despite the throws clause, errors arrive
     * asynchronously.
     */
    public void loadSignedDocument(String docId) throws PdfViewerCreationException {
        ServerCall.getDocumentPdf(docId, new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                try {
                    PdfViewer.this.load(data);
                } catch (PdfViewerCreationException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "loadSignedDocument", e);
            }
        });
    }

    /**
     * Defaults let non-owners both see and click every field, so the template is used unfiltered.
     */
    public void loadDocument(String id) throws PdfViewerCreationException {
        loadDocument(id, true, true);
    }

    /**
     * Fetches the filled PDF bytes first, then the document metadata, and only then loads. The
     * server id is passed as documentId so that signDocument() targets this document. Errors are
     * only logged.
     */
    public void loadDocument(final String id, boolean nonOwnerClick, boolean nonOwnerView) {
        ServerCall.getOnlyFillPdf(id, new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] data) {
                final PdfTemplateModel pdfModelTemplate = new PdfTemplateModel();
                ServerCall.getDocument(id, new CalratecServiceListener<DocumentShowPdfModel>() {
                    @Override
                    public void onSuccess(final DocumentShowPdfModel documentShowPdfModel) {
                        // Fields are filtered against the logged-in username; see filterTemplate()
                        // for how the two flags choose the filtering.
                        Template template = filterTemplate(documentShowPdfModel.getPdfTemplate(),
                                Authentication.getUsername(),
                                nonOwnerClick,
                                nonOwnerView);
                        pdfModelTemplate.setTemplate(template);
                        pdfModelTemplate.setId(documentShowPdfModel.getId());

                        try {
                            PdfViewer.this.load(data, pdfModelTemplate, new PdfDataModel(), id);
                        } catch (PdfViewerCreationException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "getDocument", e);
                    }
                });
            }
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "getOnlyFillPdf", e);
            }
        });
    }

    public void loadDocument(final String id, CalratecServiceListener<Void> listener) throws PdfViewerCreationException {
        loadDocument(id, true, true, listener);
    }

    /**
     * Same two-step fetch as above, but reports the result to the listener. A creation failure is
     * sent to the inner onFailure, which logs it and then forwards it, so the listener hears of it
     * once.
     */
    public void loadDocument(final String id, boolean nonOwnerClick, boolean nonOwnerView, final CalratecServiceListener<Void> listener) {
        ServerCall.getOnlyFillPdf(id, new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] data) {

                final PdfTemplateModel pdfModelTemplate = new PdfTemplateModel();
                ServerCall.getDocument(id, new CalratecServiceListener<DocumentShowPdfModel>() {
                    @Override
                    public void onSuccess(final DocumentShowPdfModel documentShowPdfModel) {
                        Template template = filterTemplate(documentShowPdfModel.getPdfTemplate(),
                                Authentication.getUsername(),
                                nonOwnerClick,
                                nonOwnerView);
                        pdfModelTemplate.setTemplate(template);
                        pdfModelTemplate.setId(documentShowPdfModel.getId());

                        try {
                            PdfViewer.this.load(data, pdfModelTemplate, new PdfDataModel(), id);
                            listener.onSuccess(null);
                        } catch (PdfViewerCreationException e) {
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "onFailure: load document failed with exception: " + e.getMessage());
                        listener.onFailure(e);
                    }
                });
            }
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "getOnlyFillPdf", e);
                listener.onFailure(e);
            }
        });
    }

    /**
     * Token defaults: non-owners can see every field but cannot click any that are not theirs.
     */
    public void loadDocumentWithToken(String documentToken, CalratecServiceListener<Void> listener) {
        loadDocumentWithToken(documentToken, false, true, listener);
    }

    /**
     * Token-based variant of loadDocument. The current user comes from the document response
     * instead of the logged-in username. Loading uses the three-argument byte load, so docId is
     * random; signing must then go through signDocumentWithToken(), which addresses the document
     * by token.
     */
    public void loadDocumentWithToken(final String documentToken, boolean nonOwnerClick, boolean nonOwnerView, final CalratecServiceListener<Void> listener) {
        ServerCall.fillDocumentPdfOpen(documentToken, new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] pdfFile) {

                final PdfTemplateModel pdfModelTemplate = new PdfTemplateModel();
                ServerCall.getDocumentOpen(documentToken, new CalratecServiceListener<DocumentShowPdfModel>() {
                    @Override
                    public void onSuccess(final DocumentShowPdfModel data) {
                        Template template = filterTemplate(data.getPdfTemplate(),
                                data.getCurrentUser(),
                                nonOwnerClick,
                                nonOwnerView);
                        pdfModelTemplate.setTemplate(template);
                        pdfModelTemplate.setId(data.getId());
                        try {
                            PdfViewer.this.load(pdfFile, pdfModelTemplate, new PdfDataModel());
                            listener.onSuccess(null);
                        } catch (PdfViewerCreationException e) {
                            onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        listener.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                listener.onFailure(e);
            }
        });
    }

    /**
     * Evaluated against the current view and template by RequiredFieldsUtil; the template sign
     * paths call it first and fail early when it returns false.
     */
    public boolean isRequiredFieldsCompleted() {
        return RequiredFieldsUtil.isRequiredFieldsCompleted(this, this.template);
    }

    /**
     * Returns a template holding only the required fields still missing; it becomes the payload of
     * IncompletedRequiredFieldsException.
     */
    public Template getIncompletedRequiredFields() {
        return RequiredFieldsUtil.getMissingRequiredFields(this, this.template);
    }

    private void releasePreviousResources(){
        if (core != null){
            core.onDestroy();
        }
    }

    /**
     * Shows a non-cancelable progress dialog and attaches captured images to the signatures. It
     * then saves against the current template id, data model and signature list. The listener gets
     * the signed bytes only after the audit trail has been sent as well. If sending the trail
     * fails, the listener gets a failure even though the document was signed.
     */
    public void save(CalratecServiceListener<byte[]> listener) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.saving_document));
        progressDialog.show();
        checkSignatureAdditionalData();
        // Requires a loaded template model; calling before any load throws on pdfTemplateModel.
        save(pdfTemplateModel.getId(),
                getPdfData(), getSignatures(), new CalratecServiceListener<byte[]>() {
                    @Override
                    public void onSuccess(final byte[] data) {
                        trail.add("COMPLETE", getResources().getString(R.string.pdf_signing_completed));
                        trail.send(new CalratecServiceListener<AuditResultModel>() {
                            @Override
                            public void onSuccess(AuditResultModel resultModel) {
                                progressDialog.dismiss();
                                listener.onSuccess(data);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), getContext().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                listener.onFailure(e);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.dismiss();
                        listener.onFailure(e);
                    }
                });
    }

    /**
     * Signs and stores a filled template. It checks required fields first and stops with
     * IncompletedRequiredFieldsException. With remote signing it validates the setup and stamps
     * transaction ids. It then builds the request from the global configuration and posts it.
     * Right after posting, it starts the token walk, so server signing and on-device token steps
     * run side by side.
     */
    public void save(final String templateId, final PdfDataModel pdfData, List<TemplatePdfSignature> signatures, final CalratecServiceListener<byte[]> listener){
        if(!isRequiredFieldsCompleted()) {
            listener.onFailure(new IncompletedRequiredFieldsException(getIncompletedRequiredFields()));
            return;
        }

        List<TemplatePdfSignature> pdfSignatures = signatures;

        // Remote signing is switched on by any template field whose signing type is "remote", in
        // any letter case.
        if (isRemoteSigningPossible()) {
            if(!checkForRemoteSigning(listener))
                return;

            // The request carries the transaction-stamped copies in template field order;
            // signatures whose id matches no field are left out.
            pdfSignatures = createTransactionalSignatures(signatures);
            // Reuses the dialog created by save(listener); a direct caller gets a new, hidden
            // dialog that the token walk later shows.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setCancelable(false);
            }
        }

        TemplateSignModel templateSignModel = new TemplateSignModel();
        templateSignModel.setId(templateId);

        templateSignModel.setReason(PdfViewerConfiguration.getReason());
        templateSignModel.setLocation(PdfViewerConfiguration.getLocation());
        templateSignModel.setContactInfo(PdfViewerConfiguration.getContactInfo());
        templateSignModel.setTiff(PdfViewerConfiguration.isOptimized());
        templateSignModel.setImageType(PdfViewerConfiguration.getImageType());
        templateSignModel.setDpi(PdfViewerConfiguration.getDPI());

        templateSignModel.setScaling(PdfViewerConfiguration.getScaling());
        templateSignModel.setWidth(PdfViewerConfiguration.getWidth());

        // The trail id links this request to the audit trail started at load time.
        templateSignModel.setDocID(trail.getId());
        // Called before serialising the data model, so the model is changed in place for the
        // caller as well.
        pdfData.closeEditables();

        templateSignModel.setPdfData(pdfData);
        templateSignModel.setSignatures(pdfSignatures);
        
        Log.d("PDF Viewer", "Device ID: " + deviceId);
        templateSignModel.setDeviceId(deviceId);
        templateSignModel.setOptionalData(optionalData);
        templateSignModel.setDocumentName(documentName);

        ServerCall.signTemplateAndSave(templateId, templateSignModel, listener);

        // Asked again after the post; the answer depends only on the template, so it matches the
        // earlier check.
        if(isRemoteSigningPossible()) {
            Iterator<TemplatePdfSignature> signatureIterator = pdfSignatures.iterator();
            // Paired by position with the list from createTransactionalSignatures(); the pairs
            // line up only when each template field has exactly one signature with its id.
            Iterator<PdfSignatureFieldModel> signatureFieldIterator = pdfTemplateModel.getTemplate().getSignatures().iterator();
            processRemoteSignature(signatureIterator, signatureFieldIterator, listener);
        }
    }

    /**
     * Sign without a stored document, using the template model and fileData from the last
     * byte-array load. As with save(listener), success waits for the audit trail to be sent, but
     * no progress dialog is shown here.
     */
    public void signWithTemplate(final CalratecServiceListener<byte[]> listener) {
        checkSignatureAdditionalData();
        signWithTemplate(pdfTemplateModel, fileData, getPdfData(),
                getSignatures(), new CalratecServiceListener<byte[]>() {
                    @Override
                    public void onSuccess(final byte[] data) {
                        trail.add("COMPLETE", getResources().getString(R.string.pdf_signing_completed));
                        trail.send(new CalratecServiceListener<AuditResultModel>() {
                            @Override
                            public void onSuccess(AuditResultModel resultModel) {
                                listener.onSuccess(data);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(getContext(), getContext().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                listener.onFailure(e);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        listener.onFailure(e);
                    }
                });
    }

    /**
     * Signs the server document named by docId (set by loadDocument). There is no required-fields
     * check on this path. On success, after the trail is sent, the returned bytes are loaded as a
     * plain document. That replaces the template with an empty one, and the fields, signatures and
     * docId are reset. The view then refreshes and the listener gets the bytes.
     */
    public void signDocument(final CalratecServiceListener<byte[]> listener) {
        TemplateSignModel templateSignModel = new TemplateSignModel();

        // The data model is captured before checkSignatureAdditionalData() runs; the signature
        // objects are shared, so their added data still reaches the request.
        templateSignModel.setPdfData(getPdfData());
        checkSignatureAdditionalData();

        List<TemplatePdfSignature> pdfSignatures = getSignatures();

        // Remote signing here always creates and shows a new progress dialog, unlike save(), which
        // reuses one if present.
        if (isRemoteSigningPossible()) {
            if(!checkForRemoteSigning(listener))
                return;

            pdfSignatures = createTransactionalSignatures(getSignatures());

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.saving_document));
            progressDialog.show();
        }

        templateSignModel.setSignatures(pdfSignatures);

        ServerCall.signToBeSignedDocumentTask(docId, templateSignModel, new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] data) {
                trail.add("COMPLETE", getResources().getString(R.string.pdf_signing_completed));
                trail.send(new CalratecServiceListener<AuditResultModel>() {
                    @Override
                    public void onSuccess(AuditResultModel resultModel) {
                        try {
                            // This load swaps the core and starts a new trail with a random docId;
                            // a failure is only printed, and the listener still gets success.
                            load(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refresh(false);
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getContext(), getContext().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        listener.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });

        // Token walk starts immediately after posting, in parallel with the server call.
        if (isRemoteSigningPossible()) {
            Iterator<TemplatePdfSignature> signatureIterator = pdfSignatures.iterator();
            Iterator<PdfSignatureFieldModel> signatureFieldIterator = pdfTemplateModel.getTemplate().getSignatures().iterator();
            processRemoteSignature(signatureIterator, signatureFieldIterator, listener);
        }
    }

    /**
     * Builds the same request as signDocument() but returns it as JSON instead of sending it. It
     * does not handle remote signing, post anything or write an audit entry.
     */
    public String getSignDocumentRequest() {
        TemplateSignModel templateSignModel = new TemplateSignModel();

        templateSignModel.setPdfData(getPdfData());
        checkSignatureAdditionalData();

        List<TemplatePdfSignature> pdfSignatures = getSignatures();

        templateSignModel.setSignatures(pdfSignatures);

        // Dates are written through the UTC adapter so the JSON matches what the server calls use.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new GsonUTCDateAdapter());
        Gson gson = builder.create();
        return gson.toJson(templateSignModel);
    }

    /**
     * Token-addressed twin of signDocument(). It has the same remote checks, progress dialog,
     * trail step, reload and refresh, but posts by document token instead of docId.
     */
    public void signDocumentWithToken(String documentToken, final CalratecServiceListener<byte[]> listener) {
        TemplateSignModel templateSignModel = new TemplateSignModel();

        templateSignModel.setPdfData(getPdfData());
        checkSignatureAdditionalData();

        List<TemplatePdfSignature> pdfSignatures = getSignatures();

        if (isRemoteSigningPossible()) {
            if(!checkForRemoteSigning(listener))
                return;
            pdfSignatures = createTransactionalSignatures(getSignatures());
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.saving_document));
            progressDialog.show();
        }

        templateSignModel.setSignatures(pdfSignatures);


        ServerCall.signDocumentOpen(documentToken, templateSignModel, new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(final byte[] data) {
                trail.add("COMPLETE", getResources().getString(R.string.pdf_signing_completed));
                trail.send(new CalratecServiceListener<AuditResultModel>() {
                    @Override
                    public void onSuccess(AuditResultModel resultModel) {
                        try {
                            load(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refresh(false);
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getContext(), getContext().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        listener.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });

        if (isRemoteSigningPossible()) {
            Iterator<TemplatePdfSignature> signatureIterator = pdfSignatures.iterator();
            Iterator<PdfSignatureFieldModel> signatureFieldIterator = pdfTemplateModel.getTemplate().getSignatures().iterator();
            processRemoteSignature(signatureIterator, signatureFieldIterator, listener);
        }
    }

    /**
     * Explicit-argument form of signWithTemplate(). It runs the same required-fields check, remote
     * validation and configuration fields as save(). It wraps the request, template model and
     * Base64 document into one model and posts it. It does not set a document name, and it always
     * makes a new progress dialog for remote signing.
     */
    public void signWithTemplate(final PdfTemplateModel pdfTemplateModel, final String data, final PdfDataModel pdfDataModel, List<TemplatePdfSignature> signatures, final CalratecServiceListener<byte[]> listener){
        if(!isRequiredFieldsCompleted()) {
            listener.onFailure(new IncompletedRequiredFieldsException(getIncompletedRequiredFields()));
            return;
        }

        List<TemplatePdfSignature> pdfSignatures = signatures;

        if (isRemoteSigningPossible()) {
            if(!checkForRemoteSigning(listener))
                return;

            pdfSignatures = createTransactionalSignatures(signatures);
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
        }

        TemplateSignModel templateSignModel = new TemplateSignModel();
        templateSignModel.setId(pdfTemplateModel.getId());

        templateSignModel.setReason(PdfViewerConfiguration.getReason());
        templateSignModel.setLocation(PdfViewerConfiguration.getLocation());
        templateSignModel.setContactInfo(PdfViewerConfiguration.getContactInfo());
        templateSignModel.setTiff(PdfViewerConfiguration.isOptimized());
        templateSignModel.setImageType(PdfViewerConfiguration.getImageType());
        templateSignModel.setDpi(PdfViewerConfiguration.getDPI());

        templateSignModel.setScaling(PdfViewerConfiguration.getScaling());
        templateSignModel.setWidth(PdfViewerConfiguration.getWidth());

        templateSignModel.setDocID(trail.getId());
        // As in save(), this closes editables on the caller's data model before it is sent.
        pdfDataModel.closeEditables();

        templateSignModel.setPdfData(pdfDataModel);
        templateSignModel.setSignatures(pdfSignatures);
        Log.d("PDF Viewer", "Device ID: " + deviceId);
        templateSignModel.setDeviceId(deviceId);
        templateSignModel.setOptionalData(optionalData);
        SignWithTemplateModel model = new SignWithTemplateModel(templateSignModel, pdfTemplateModel, data);
        ServerCall.signWithTemplate(model, listener);

        if(isRemoteSigningPossible()) {
            Iterator<TemplatePdfSignature> signatureIterator = pdfSignatures.iterator();
            Iterator<PdfSignatureFieldModel> signatureFieldIterator = pdfTemplateModel.getTemplate().getSignatures().iterator();
            processRemoteSignature(signatureIterator, signatureFieldIterator, listener);
        }
    }

    /**
     * Changes link highlighting on every laid-out page at once; taps follow links only while this
     * is true.
     */
    public void setLinksEnabled(boolean b) {
        mLinksEnabled = b;
        resetupChildren();
    }

    /**
     * Ensures the template's arrays are non-null and that a data model exists, then fills it from
     * the template's fields. After this call pdfData is never null, which setup() relies on.
     */
    private void checkPdfData() {
        PdfUtil.nonNullArrays(template);
        if (this.getPdfData() == null) {
            this.pdfData = new PdfDataModel();
        }
        PdfUtil.populatePdfData(this.pdfData, template);
    }

    /**
     * One trail per load, started with a START entry; it needs docId, so it runs after docId is
     * set.
     */
    private void startAuditTrail() {
        this.trail = new AuditTrail(Authentication.getUsername(), docId, "SIGNING", mContext);
        this.trail.add("START", getResources().getString(R.string.pdf_signing_started));
    }

    /**
     * Builds everything the pages need for the current document. It works out the tap margin,
     * creates fresh signature and image collections, and installs a new page adapter. It then
     * makes click handlers that share those collections. Optional features whose classes or native
     * libraries are missing are switched off by setting their handler to null. It ends by starting
     * the alert waiter.
     */
    private void setup() throws PdfViewerCreationException {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // One inch of screen in pixels. It is clamped to at least 100 and at most a fifth of the
        // width. Example: xdpi 320 on a 1080-wide screen gives 320, capped to 216; xdpi 80 on 720
        // gives 100, since 144 is the cap.
        tapPageMargin = (int)dm.xdpi;

        if (tapPageMargin < 100) tapPageMargin=100;

        if (tapPageMargin > dm.widthPixels/5) tapPageMargin=dm.widthPixels/5;

        mAlertBuilder = new AlertDialog.Builder(mContext);
        // New collections on each load, so data captured for one document never reaches another's
        // signatures.
        this.signatures = new ArrayList<>();
        this.biometrics = new HashMap<>();
        this.ocrResults = new HashMap<>();
        this.identityCards = new HashMap<>();
        this.photoEvidences = new HashMap<>();

        // The adapter is set before the template check, so a null template still replaces the
        // previous pages before the exception is thrown.
        PdfPageAdapter adapter = new PdfPageAdapter(mContext, core, trail);

        setAdapter( adapter );

        if(template == null){
            throw new PdfViewerCreationException("Template can not be null");
        }

        // Must run before the handlers below, which read field maps from pdfData.
        checkPdfData();
        adapter.setTemplate(template);
        adapter.setSignatures(signatures);
        // These handlers are the ones from before this load; the setter calls below replace them
        // on the adapter with ones tied to the new collections.
        adapter.setOnClickOcr(this.onClickOcr);
        adapter.setOnClickBiometric(this.onClickBiometric);
        adapter.setButtonClickEventListener(this.buttonClickEventListener);
        adapter.setPdfEventListener(this.pdfEventListener);
        adapter.setSignaturePadListener(this.signaturePadListener);
        if(pdfData == null) {
            adapter.setPdfData(PdfUtil.populatePdfDataModel(template));
        } else{
            adapter.setPdfData(pdfData);
        }

        // A caller-supplied factory, if set before load, replaces the default signature view but
        // gets the same shared collections.
        if (onClickSignatureFactory != null) {
            setOnClickSignature(onClickSignatureFactory.create(mContext, template, signatures, trail, pdfData.getEditTextFields(), biometrics, identityCards));
        } else {
            setOnClickSignature(new OnClickSignatureView(mContext, template, signatures, trail, pdfData.getEditTextFields(), biometrics, identityCards));
        }

        setOnClickImageField(new OnClickImageFieldView(mContext, template, pdfData.getImageFields(), trail));

        // Card detection is optional; if its library cannot be loaded, only a debug message is
        // logged.
        try {
            OpenCVLoader.initDebug();
        } catch (NoClassDefFoundError | UnsatisfiedLinkError err) {
            Log.d(TAG, "optional card detection dependencies not found, if you think you should have, please contact the developer.");
        }
        try {
            setOnClickOcr(new OnClickOCRView(mContext, template, signatures, trail, ocrResults, identityCards));
        } catch (NoClassDefFoundError | UnsatisfiedLinkError err){
            setOnClickOcr(null);
        }

        try {
            setOnClickBiometric(new OnClickBiometricView(mContext, template, signatures, trail, biometrics));
        } catch (NoClassDefFoundError | UnsatisfiedLinkError err) {
            setOnClickBiometric(null);
        }

        try {
            setOnClickPhotoEvidence(new OnClickPhotoEvidenceView(mContext, template, signatures, trail, photoEvidences));
        } catch (NoClassDefFoundError | UnsatisfiedLinkError err) {
            setOnClickPhotoEvidence(null);
        }

        try {
            setOnClickFreeImage(new OnClickFreeImageFieldView(mContext, template, pdfData.getFreeImageFields(), trail));
        } catch (NoClassDefFoundError | UnsatisfiedLinkError err) {
            setOnClickFreeImage(null);
        }

        // Begins listening for alerts from the newly opened core.
        createAlertWaiter();
    }

    /**
     * Returns the signatures ordered by template field, each with a fresh transaction id. The ids
     * are set on the original signature objects, so the viewer's list carries them too. Example:
     * fields [A, B] and signatures [B, A] give [A, B]; a signature whose id is on no field is
     * dropped.
     */
    private List<TemplatePdfSignature> createTransactionalSignatures(List<TemplatePdfSignature> signatures) {
        List<TemplatePdfSignature> transactionalSignatures = new ArrayList<>();
        for (PdfSignatureFieldModel signatureField : pdfTemplateModel.getTemplate().getSignatures()) {
            for (TemplatePdfSignature signature : signatures) {
                if (!signatureField.getId().equals(signature.getId()))
                    continue;

                String transactionId = RemoteKeyPairSigningUtil.generateTransactionId();
                signature.setTransactionId(transactionId);
                transactionalSignatures.add(signature);
            }
        }
        return transactionalSignatures;
    }

    /**
     * True as soon as one field's signing type equals "remote" ignoring case; fields with no type
     * are skipped.
     */
    private boolean isRemoteSigningPossible() {
        for (PdfSignatureFieldModel signatureField : pdfTemplateModel.getTemplate().getSignatures()) {
            if (signatureField.getSigningType() == null)
                continue;

            if (signatureField.getSigningType().toLowerCase().equals("remote"))
                return true;
        }

        return false;
    }

    /**
     * Validates the remote signing setup and reports the first problem to the listener as a
     * failure; false tells the caller to stop before posting anything.
     */
    private boolean checkForRemoteSigning(final CalratecServiceListener<byte[]> listener) {
        if (pdfTemplateModel == null
                || pdfTemplateModel.getTemplate() == null
                || pdfTemplateModel.getTemplate().getSignatures() == null
                || pdfTemplateModel.getTemplate().getSignatures().isEmpty()) {
            listener.onFailure(new NullPointerException("pdfTemplateModel and signatures can not be null or empty"));
            return false;
        }

        // Checks the viewer's own captured list, not the list a caller passed to save().
        if (signatures == null || signatures.isEmpty()) {
            listener.onFailure(new NullPointerException("signatures can not be null or empty"));
            return false;
        }

        if (remoteSignerSelector == null) {
            listener.onFailure(new NullPointerException("remoteSignerSelector can not be null"));
            return false;
        }

        // Counts only. Example: three template signature fields and two captured signatures gives
        // "There are signatures which are not signed yet".
        if (signatures.size() != pdfTemplateModel.getTemplate().getSignatures().size()) {
            listener.onFailure(new IllegalArgumentException("There are signatures which are not signed yet"));
            return false;
        }

        return true;
    }

    /**
     * Handles one signature and field pair per call and then waits. The next call comes from a
     * token handler: token removed means move to the next pair, token inserted means sign this
     * pair. The background part is empty, so the work runs in onPostExecute on the UI thread.
     * Running out of either iterator ends the walk silently.
     */
    private void processRemoteSignature(final Iterator<TemplatePdfSignature> signatureIterator, final Iterator<PdfSignatureFieldModel> signatureFieldIterator, final CalratecServiceListener<byte[]> listener) {

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!signatureIterator.hasNext() || !signatureFieldIterator.hasNext()) {
                    return;
                }

                final TemplatePdfSignature signature = signatureIterator.next();
                final PdfSignatureFieldModel signatureFieldModel = signatureFieldIterator.next();

                // Fields that are not remote are skipped straight away by a new task for the next
                // pair.
                if (signatureFieldModel.getSigningType() != null && signatureFieldModel.getSigningType().toLowerCase().equals("remote")) {
                    // The selector decides which signer handles this field; a null result would
                    // fail on the next line.
                    final PdfRemoteSigner remoteSigner = remoteSignerSelector.select(signatureFieldModel);

                    // A token already inserted must first be removed, so that the following
                    // insertion is the one meant for this field.
                    if (remoteSigner.isTokenAvailable()) {

                        Util.getActivity(mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setMessage(getResources().getString(R.string.remove_token));
                                progressDialog.show();
                            }
                        });

                        // Replaces any handler from a previous pair so that only this pair reacts
                        // to token events.
                        remoteSigner.clearTokenHandler();
                        remoteSigner.setTokenHandler(new PdfRemoteSigner.RemoteSignerTokenHandler() {

                            @Override
                            public void tokenInserted() {
                            }

                            @Override
                            public void tokenRemoved() {

                                Util.getActivity(mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setMessage(String.format(getContext().getString(R.string.insert_token), signatureFieldModel.getName()));
                                        progressDialog.show();
                                    }
                                });

                                // After removal, the next insertion signs this field, and a
                                // further removal moves to the next pair.
                                remoteSigner.clearTokenHandler();
                                remoteSigner.setTokenHandler(new PdfRemoteSigner.RemoteSignerTokenHandler() {
                                    @Override
                                    public void tokenInserted() {
                                        startRemoteSigningCommunicationWithServer(signature, signatureFieldModel, remoteSigner, listener);
                                    }

                                    @Override
                                    public void tokenRemoved() {
                                        // Also the path that advances after a successful signing,
                                        // when the user pulls the token as the toast asks.
                                        processRemoteSignature(signatureIterator, signatureFieldIterator, listener);
                                    }

                                });
                            }
                        });
                    } else {
                        Util.getActivity(mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setMessage(String.format(getContext().getString(R.string.insert_token), signatureFieldModel.getName()));
                                progressDialog.show();
                            }
                        });

                        // No token yet: the user is asked for one, and inserting it signs this
                        // field.
                        remoteSigner.setTokenHandler(new PdfRemoteSigner.RemoteSignerTokenHandler() {
                            @Override
                            public void tokenInserted() {
                                startRemoteSigningCommunicationWithServer(signature, signatureFieldModel, remoteSigner, listener);
                            }

                            @Override
                            public void tokenRemoved() {
                                processRemoteSignature(signatureIterator, signatureFieldIterator, listener);
                            }

                        });
                    }
                } else {
                    processRemoteSignature(signatureIterator, signatureFieldIterator, listener);
                }
            }
        };

        // Registered so detaching the view can cancel it before it runs.
        synchronized (this) {
            asyncTaskList.add(asyncTask);
        }
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the server exchange for one remote signature using its transaction id: initialize,
     * check the token, sign, wait for finish status, finalize. Each failure dismisses the dialog,
     * clears the token handler so the walk stops, and reports to the caller's listener. Success
     * only shows a toast; the caller hears of success through the sign or save request.
     */
    private void startRemoteSigningCommunicationWithServer(final TemplatePdfSignature signature, final PdfSignatureFieldModel signatureFieldModel, final PdfRemoteSigner remoteSigner, final CalratecServiceListener<byte[]> listener) {

        final PdfViewerRemoteSigner pdfViewerRemoteSigner = new PdfViewerRemoteSigner(signature.getTransactionId(), remoteSigner);

        Util.getActivity(mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(getResources().getString(R.string.please_do_not_remove_token_and_enter_pin));
                progressDialog.show();
            }
        });

        pdfViewerRemoteSigner.initialize(new CalratecServiceListener<SimpleMessageModel>() {
            @Override
            public void onSuccess(SimpleMessageModel data) {
                // The token may have been pulled while initialize was running; signing is aborted
                // rather than started without it.
                if (!remoteSigner.isTokenAvailable()) {
                    Util.getActivity(mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    remoteSigner.clearTokenHandler();
                    listener.onFailure(new Exception("Token is not available"));
                    return;
                }

                pdfViewerRemoteSigner.sign(new CalratecServiceListener<SimpleMessageModel>() {
                    @Override
                    public void onSuccess(SimpleMessageModel data) {
                        pdfViewerRemoteSigner.waitForFinishStatus(new CalratecServiceListener<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                pdfViewerRemoteSigner.finalize(new CalratecServiceListener<Void>() {
                                    @Override
                                    public void onSuccess(Void data) {
                                        Util.getActivity(mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The token handler stays installed here, so
                                                // removing the token moves the walk to the next
                                                // field.
                                                Toast.makeText(mContext, getResources().getString(R.string.remove_token), Toast.LENGTH_LONG).show();
                                                progressDialog.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        Util.getActivity(mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                            }
                                        });
                                        Log.e(TAG, "finalize error for: " + signatureFieldModel.getName());
                                        remoteSigner.clearTokenHandler();
                                        listener.onFailure(e);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception e) {
                                Util.getActivity(mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                                Log.e(TAG, "wait for finish error for: " + signatureFieldModel.getName());
                                remoteSigner.clearTokenHandler();
                                listener.onFailure(e);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Util.getActivity(mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                        Log.e(TAG, "sign error for: " + signatureFieldModel.getName());
                        remoteSigner.clearTokenHandler();
                        listener.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                Util.getActivity(mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                Log.e(TAG, "initialize error for: " + signatureFieldModel.getName());
                remoteSigner.clearTokenHandler();
                listener.onFailure(e);
            }
        });
    }

    /**
     * Attaches captured images to each signature as named additional data. The names are
     * FACEBIOMETRIC, IDENTITYCARD and PHOTOEVIDENCE_ plus an extension. An entry with the same
     * name is never added twice, so calling this before every save does not duplicate data.
     * Signatures without an id are skipped. Nothing happens before a load has set signatures and
     * template.
     */
    private void checkSignatureAdditionalData() {
        if(this.signatures == null)
            return;
        if(this.template == null)
            return;

        for(TemplatePdfSignature signature : this.signatures){
            if(signature.getId() == null)
                continue;

            if(signature.getAdditionalData() == null){
                signature.setAdditionalData(new ArrayList<PdfSignatureAdditionalDataModel>());
            }

            // Example: biometrics holds an image for signature "s1" and s1 has no FACEBIOMETRIC
            // entry yet, so one PNG entry is added; a second call finds the entry and adds
            // nothing.
            String image = this.biometrics.get(signature.getId());
            if(image != null && getAdditionalDataByName(signature.getAdditionalData(), "FACEBIOMETRIC") == null){
                PdfSignatureAdditionalDataModel psadm = new PdfSignatureAdditionalDataModel("FACEBIOMETRIC", "image/png", image);
                signature.getAdditionalData().add(psadm);
            }

            image = this.identityCards.get(signature.getId());
            if(image != null && getAdditionalDataByName(signature.getAdditionalData(), "IDENTITYCARD") == null){
                PdfSignatureAdditionalDataModel psadm = new PdfSignatureAdditionalDataModel("IDENTITYCARD", "image/png", image);
                signature.getAdditionalData().add(psadm);
            }

            // Photo evidence belongs to a field that names its signature; only fields pointing at
            // this signature are attached here.
            if(template.getPhotoEvidenceFields() != null) {
                for (PdfPhotoEvidenceFieldModel photoEvidenceField : template.getPhotoEvidenceFields()) {
                    if (!signature.getId().equals(photoEvidenceField.getSignatureId()))
                        continue;

                    String name = "PHOTOEVIDENCE_";
                    // The suffix comes from the template for this field, so two evidence fields on
                    // one signature get separate names only if their suffixes differ.
                    name += PdfUtil.getExtensionForSignatureAdditionalData(template, photoEvidenceField.getId());

                    image = this.photoEvidences.get(photoEvidenceField.getId());
                    if (image != null && getAdditionalDataByName(signature.getAdditionalData(), name) == null) {
                        PdfSignatureAdditionalDataModel psadm = new PdfSignatureAdditionalDataModel(name, "image/png", image);
                        signature.getAdditionalData().add(psadm);
                    }
                }
            }
        }
    }

    /**
     * Linear search returning the first entry with the exact name; a null list or null name gives
     * null.
     */
    private PdfSignatureAdditionalDataModel getAdditionalDataByName(List<PdfSignatureAdditionalDataModel> pdfSignatureAdditionalDataModels, String name){
        if(pdfSignatureAdditionalDataModels == null || name == null){
            return null;
        }
        for(PdfSignatureAdditionalDataModel psadm : pdfSignatureAdditionalDataModels){
            if(name.equals(psadm.getName())){
                return psadm;
            }
        }
        return null;
    }

    /**
     * Teardown in two stages. Tasks still pending or running are cancelled without interruption. A
     * background task then waits two seconds, stops the alert waiter and destroys the core. Page
     * bitmaps are released and the parent's detach runs only after that, back on the UI thread.
     * Tasks that already finished stay in the list.
     */
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow: called");

        List<AsyncTask> toBeRemovedList = new ArrayList<>();
        synchronized (this) {
            for (AsyncTask asyncTask : asyncTaskList) {
                if (asyncTask != null && (asyncTask.getStatus() == AsyncTask.Status.PENDING || asyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                    asyncTask.cancel(false);
                    toBeRemovedList.add(asyncTask);
                }
            }
            asyncTaskList.removeAll(toBeRemovedList);
        }

        // Runs on the same executor as the alert waiter, so core destruction is queued behind any
        // core work already submitted there.
        AsyncTask<Void, Void, Void> asyncTaskWaiter =  new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "onDetachedFromWindow : doInBackground: " + e.getMessage());
                }

                // Sets the flag first, so a dialog answered during teardown does not reply to a
                // core being destroyed.
                destroyAlertWaiter();
                if (mAlertTask != null) {
                    mAlertTask.cancel(true);
                    mAlertTask = null;
                }
                if (core != null) {
                    core.onDestroy();
                }
                // The core is null from here on; a later load opens a new one and finds nothing to
                // release.
                core = null;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                applyToChildren(new ViewMapper() {
                    @Override
                    public void applyToView(View view) {
                        ((PdfView)view).releaseBitmaps();
                    }
                });
                // Deferred until the bitmaps are released, so the parent's detach handling runs
                // last.
                PdfViewer.super.onDetachedFromWindow();
            }
        };

        asyncTaskWaiter.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR);
    }

    /**
     * Sets the active flag before the task starts, so the waiter also restarts after an earlier
     * destroyAlertWaiter().
     */
    public void createAlertWaiter() {
        mAlertsActive = true;
        // Starts a task that waits for an alert from the core, shows it as a dialog
        // and sends the user's reply back via replyToAlert. A new waiter is then
        // created to pick up the next alert.
        if (mAlertTask != null) {
            mAlertTask.cancel(true);
            mAlertTask = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }
        mAlertTask = new AsyncTask<Void, Void, PDFAlert>() {
            @Override
            protected PDFAlert doInBackground(Void... arg0) {
                // Checked once before blocking; after that, leaving waitForAlert depends on the
                // core.
                if (!mAlertsActive)
                    return null;

                return core.waitForAlert();
            }

            @Override
            protected void onPostExecute(final PDFAlert result) {
                // no alert to show
                if (result == null)
                    return;
                // Dialog button slots 0–2 mapped to the answer each one means; slots left without
                // a button stay None.
                final PDFAlert.ButtonPressed pressed[] = new PDFAlert.ButtonPressed[3];
                for (int i = 0; i < 3; i++)
                    pressed[i] = PDFAlert.ButtonPressed.None;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog = null;
                        if (mAlertsActive) {
                            int index = 0;
                            // Positions of the three dialog buttons are mapped to slot indexes 0,
                            // 1 and 2.
                            switch (which) {
                                case AlertDialog.BUTTON1: index=0; break;
                                case AlertDialog.BUTTON2: index=1; break;
                                case AlertDialog.BUTTON3: index=2; break;
                            }
                            result.buttonPressed = pressed[index];
                            // Send the user's response to the core, so that it can
                            // continue processing.
                            core.replyToAlert(result);
                            // Create another alert-waiter to pick up the next alert.
                            createAlertWaiter();
                        }
                    }
                };
                mAlertDialog = mAlertBuilder.create();
                mAlertDialog.setTitle(result.title);
                mAlertDialog.setMessage(result.message);
                result.iconType.ordinal();
                // Cases fall through on purpose. OkCancel adds Cancel in slot 1 and then the Ok
                // button from the Ok case. YesNoCancel adds Cancel in slot 2 and then Yes and No
                // from the YesNo case.
                switch (result.buttonGroupType) {
                    case OkCancel:
                        mAlertDialog.setButton(AlertDialog.BUTTON2, mContext.getString(R.string.cancel), listener);
                        pressed[1] = PDFAlert.ButtonPressed.Cancel;
                    case Ok:
                        mAlertDialog.setButton(AlertDialog.BUTTON1, mContext.getString(R.string.okay), listener);
                        pressed[0] = PDFAlert.ButtonPressed.Ok;
                        break;
                    case YesNoCancel:
                        mAlertDialog.setButton(AlertDialog.BUTTON3, mContext.getString(R.string.cancel), listener);
                        pressed[2] = PDFAlert.ButtonPressed.Cancel;
                    case YesNo:
                        mAlertDialog.setButton(AlertDialog.BUTTON1, mContext.getString(R.string.yes), listener);
                        pressed[0] = PDFAlert.ButtonPressed.Yes;
                        mAlertDialog.setButton(AlertDialog.BUTTON2, mContext.getString(R.string.no), listener);
                        pressed[1] = PDFAlert.ButtonPressed.No;
                        break;
                }
                // Closing the dialog without a button still answers the core with None, so the
                // core never waits forever for a reply.
                mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mAlertDialog = null;
                        if (mAlertsActive) {
                            result.buttonPressed = PDFAlert.ButtonPressed.None;
                            core.replyToAlert(result);
                            createAlertWaiter();
                        }
                    }
                });

                mAlertDialog.show();
            }
        };

        synchronized (this) {
            asyncTaskList.add(mAlertTask);
        }
        mAlertTask.executeOnExecutor(CancellableAsyncTask.MUPDF_EXECUTOR);
    }

    /**
     * Stops the alert loop. The task is cancelled with interruption so a wait in progress can end;
     * an open dialog is cancelled, and its cancel listener sees the cleared flag and neither
     * replies nor restarts.
     */
    public void destroyAlertWaiter() {
        mAlertsActive = false;
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
            mAlertDialog = null;
        }
        if (mAlertTask != null) {
            mAlertTask.cancel(true);
            mAlertTask = null;
        }
    }

    /**
     * Hook for subclasses, called for a tap in the middle of the page that hit no field or link.
     */
    protected void onTapMainDocArea() {
    }

    /**
     * Hook called on each scroll while taps are enabled.
     */
    protected void onDocMotion() {
    }

    /**
     * Hook receiving what each single tap hit on the displayed page, including Hit.Nothing.
     */
    protected void onHit(Hit item) {
    }

    /**
     * Tap handling, in order: the page handles field hits first. If nothing was hit, links are
     * tried when enabled. Then come the edge bands, checked left, right, top, bottom; the rest is
     * the middle area. Example with width 1080 and margin 216: x = 100 goes back, x = 1000 goes
     * forward, and x = 500 at mid-height reaches onTapMainDocArea(). The parent always gets the
     * event last.
     */
    @Override
    public boolean onSingleTapUp(android.view.MotionEvent e) {
        // Cleared by the next finger-down after a pinch, so the lift that ends a zoom does not
        // count as a tap.
        if(!tapDisabled) {
            PdfView pageView = (PdfView) getDisplayedView();

            if (pageView == null) {
                return super.onSingleTapUp(e);
            }

            Hit item = pageView.passClickEvent(e.getX(), e.getY());
            onHit(item);

            if (item == Hit.Nothing) {
                LinkInfo link;
                if (mLinksEnabled && pageView != null
                        && (link = pageView.hitLink(e.getX(), e.getY())) != null) {
                    link.acceptVisitor(new LinkInfoVisitor() {
                        @Override
                        public void visitInternal(LinkInfoInternal li) {
                            // Clicked on an internal (GoTo) link
                            setDisplayedViewIndex(li.pageNumber);
                        }

                        @Override
                        public void visitExternal(LinkInfoExternal li) {
                            // Opens the URL with whatever app on the device handles a view intent
                            // for it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(li.url));


                            mContext.startActivity(intent);
                        }

                        // Unsupported
                        @Override
                        public void visitRemote(LinkInfoRemote li) {}
                    });

                } else if (e.getX() < tapPageMargin && !disableScrolling) {
                    super.smartMoveBackwards();
                } else if (e.getX() > super.getWidth() - tapPageMargin && !disableScrolling) {
                    super.smartMoveForwards();
                } else if (e.getY() < tapPageMargin && !disableScrolling) {
                    super.smartMoveBackwards();
                } else if (e.getY() > super.getHeight() - tapPageMargin && !disableScrolling) {
                    super.smartMoveForwards();
                } else {
                    onTapMainDocArea();
                }
            }
        }
        return super.onSingleTapUp(e);
    }

    /**
     * Returning false on finger-down while scrolling is disabled makes the gesture detector ignore
     * the rest of that gesture's scroll and fling.
     */
    @Override
    public boolean onDown(android.view.MotionEvent e) {
        if(!disableScrolling) {
            return super.onDown(e);
        }

        return false;
    }

    /**
     * Scrolling also notifies onDocMotion(), except during a pinch.
     */
    @Override
    public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2, float distanceX,
                            float distanceY) {
        if(!disableScrolling) {
            if (!tapDisabled)
                onDocMotion();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        return false;
    }

    @Override
    public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2, float velocityX,
                           float velocityY) {
        if (!disableScrolling) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        return false;
    }

    /**
     * A pinch is refused entirely while scrolling is disabled, so zoom is locked as well.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {

        if (!disableScrolling) {
            //disable clicking on buttons or links
            tapDisabled = true;
            return super.onScaleBegin(d);
        }

        return false;
    }

    /**
     * The low byte of getAction() equals getActionMasked(), so this test is true only for
     * ACTION_DOWN, the first finger of a new gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //re-enable clicking on buttons or links
        if((event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_DOWN)
            tapDisabled = false;

        return super.onTouchEvent(event);
    }

    /**
     * Called as each page view is prepared. It shows search boxes only on the page of the current
     * search result, applies link highlighting, and installs a change reporter. When one page
     * reports a change, every laid-out page updates, so shared field values show everywhere.
     */
    @Override
    protected void onChildSetup(int i, View v) {
        if (SearchTaskResult.get() != null && SearchTaskResult.get().pageNumber == i)
            ((PdfView)v).setSearchBoxes(SearchTaskResult.get().searchBoxes);
        else
            ((PdfView)v).setSearchBoxes(null);

        ((PdfView)v).setLinkHighlighting(mLinksEnabled);

        ((PdfView)v).setChangeReporter(new Runnable() {
            public void run() {
                applyToChildren(new ViewMapper() {
                    public void applyToView(View view) {
                        ((PdfView)view).update();
                    }
                });
            }
        });
    }

    /**
     * Moving to a different page than the search hit clears the search result and redraws pages
     * without boxes.
     */
    @Override
    protected void onMoveToChild(int i) {
        if (SearchTaskResult.get() != null && SearchTaskResult.get().pageNumber != i) {
            SearchTaskResult.set(null);
            resetupChildren();
        }
    }

    /**
     * Any annotation selected on the page being left is deselected.
     */
    @Override
    protected void onMoveOffChild(int i) {
        View v = getView(i);
        if (v != null)
            ((PdfView)v).deselectAnnotation();
    }

    /**
     * A settled page reports its 1-based number: page index 0 is reported as 1. It then renders
     * its high-quality layer.
     */
    @Override
    protected void onSettle(View v) {
        if(pdfEventListener != null){
            pdfEventListener.pageChanged(((PageView)v).getPage() + 1);
        }
        ((PdfView)v).updateHq(false);
    }

    /**
     * The high-quality layer is only kept while a page is settled.
     */
    @Override
    protected void onUnsettle(View v) {
        ((PdfView)v).removeHq();
    }

    /**
     * Pages that drop out of use give back their rendering resources.
     */
    @Override
    protected void onNotInUse(View v) {
        ((PdfView)v).releaseResources();
    }

    @Override
    protected void onScaleChild(View v, Float scale) {
        ((PdfView)v).setScale(scale);
    }

    public PdfDataModel getPdfData() {
        return pdfData;
    }

    public OnClickSignature getOnClickSignature() {
        return onClickSignature;
    }

    /**
     * The handler is stored and, once an adapter exists, passed on to it; before any load it is
     * only stored, and setup() replaces it.
     */
    public void setOnClickSignature(OnClickSignature onClickSignature) {
        this.onClickSignature = onClickSignature;
        if (getAdapter() != null && getAdapter() instanceof PdfPageAdapter) {
            PdfPageAdapter adapter = (PdfPageAdapter) getAdapter();
            adapter.setOnClickSignature(onClickSignature);
        }
    }

    public OnClickPhotoEvidence getOnClickPhotoEvidence() {
        return onClickPhotoEvidence;
    }

    public void setOnClickPhotoEvidence(OnClickPhotoEvidence onClickPhotoEvidence) {
        this.onClickPhotoEvidence = onClickPhotoEvidence;
        if (getAdapter() != null && getAdapter() instanceof PdfPageAdapter) {
            PdfPageAdapter adapter = (PdfPageAdapter) getAdapter();
            adapter.setOnClickPhotoEvidence(onClickPhotoEvidence);
        }
    }

    public OnClickFreeImageField getOnClickFreeImageField() {
        return onClickFreeImageField;
    }

    public void setOnClickFreeImage(OnClickFreeImageField onClickFreeImageField) {
        this.onClickFreeImageField = onClickFreeImageField;
        if (getAdapter() != null && getAdapter() instanceof PdfPageAdapter) {
            PdfPageAdapter adapter = (PdfPageAdapter) getAdapter();
            adapter.setOnClickFreeImage(onClickFreeImageField);
        }
    }

    public void setOnClickImageField(OnClickImageField onClickImageField) {
        this.onClickImage = onClickImageField;
        if (getAdapter() != null && getAdapter() instanceof PdfPageAdapter) {
            PdfPageAdapter adapter = (PdfPageAdapter) getAdapter();
            adapter.setOnClickImage(onClickImageField);
        }
    }

    public List<TemplatePdfSignature> getSignatures() {
        return signatures;
    }

    public OnClickOcr getOnClickOcr() {
        return onClickOcr;
    }

    public void setOnClickOcr(OnClickOcr onClickOcr) {
        this.onClickOcr = onClickOcr;
        if(getAdapter() != null && getAdapter() instanceof PdfPageAdapter) {
            PdfPageAdapter adapter = (PdfPageAdapter)getAdapter();
            adapter.setOnClickOcr(onClickOcr);
        }
    }

    public OnClickBiometric getOnClickBiometric() {
        return onClickBiometric;
    }

    public void setOnClickBiometric(OnClickBiometric onClickBiometric) {
        this.onClickBiometric = onClickBiometric;
        if(getAdapter() != null && getAdapter() instanceof PdfPageAdapter){
            PdfPageAdapter adapter = (PdfPageAdapter)getAdapter();
            adapter.setOnClickBiometric(onClickBiometric);
        }
    }

    /**
     * Unlike the signature setter, this handler survives later loads, because setup() passes the
     * stored field to the new adapter.
     */
    public void setButtonClickEventListener(ButtonClickEventListener buttonClickEventListener) {
        this.buttonClickEventListener = buttonClickEventListener;
        if(getAdapter() != null && getAdapter() instanceof PdfPageAdapter){
            PdfPageAdapter adapter = (PdfPageAdapter)getAdapter();
            adapter.setButtonClickEventListener(buttonClickEventListener);
        }
    }

    public HashMap<String, Boolean> getOcrResults() {
        return ocrResults;
    }

    /**
     * Only the field is replaced; the OCR view built at load time keeps writing into the map it
     * was given.
     */
    public void setOcrResults(HashMap<String, Boolean> ocrResults) {
        this.ocrResults = ocrResults;
    }

    public HashMap<String, String> getBiometrics() {
        return biometrics;
    }

    public HashMap<String, String> getPhotoEvidences() {
        return photoEvidences;
    }

    /**
     * Replaces the map that checkSignatureAdditionalData() reads; views built earlier still write
     * into the previous map.
     */
    public void setBiometrics(HashMap<String, String> biometrics) {
        this.biometrics = biometrics;
    }

    public PdfEventListener getPdfEventListener() {
        return pdfEventListener;
    }

    /**
     * Stored only. onSettle() reads it directly, but the adapter receives it only during the next
     * load's setup().
     */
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
     * Chooses one filter for fields owned by others. If nonOwnerView is false, they are removed.
     * If non-owners may view but not click, their clickables are disabled. If both flags are true,
     * the template is returned unchanged.
     */
    private Template filterTemplate(Template template, String currentUser, boolean nonOwnerClick, boolean nonOwnerView) {
        if(!nonOwnerView) {
            //filter not owned
            template = PdfUtil.filterTemplateByOwner(template, currentUser);
        } else if (!nonOwnerClick) {
            //disable every clickables
            template = PdfUtil.disableClickablesForNonOwner(template, currentUser);
        }
        return template;
    }

    @Override
    public boolean goToPage(int newPage) {
        return super.goToPage(newPage);
    }

    @Override
    public int getPageCount() {
        return super.getPageCount();
    }

    /**
     * Only the field is replaced; views built at load time keep the map they were given.
     */
    public void setIdentityCards(HashMap<String, String> identityCards) {
        this.identityCards = identityCards;
    }

    public JsonObject getOptionalData() {
        return optionalData;
    }

    /**
     * This JSON is sent with template sign requests; the optional data given to the template-id
     * loads is not stored here.
     */
    public void setOptionalData(JsonObject optionalData) {
        this.optionalData = optionalData;
    }

    public String getFileData() {
        return fileData;
    }

    public void setFileData(String fileData) {
        this.fileData = fileData;
    }

    /**
     * Must be set before load, since setup() is where the factory is used.
     */
    public void setOnClickSignatureFactory(OnClickSignatureFactory onClickSignatureFactory) {
        this.onClickSignatureFactory = onClickSignatureFactory;
    }

    /**
     * Required for remote signing; without it checkForRemoteSigning() fails with a
     * NullPointerException sent to the listener.
     */
    public void setRemoteSignerSelector(PdfRemoteSignerSelector remoteSignerSelector) {
        this.remoteSignerSelector = remoteSignerSelector;
    }

    public PdfRemoteSignerSelector getRemoteSignerSelector() {
        return remoteSignerSelector;
    }

    public boolean isDisableScrolling() {
        return disableScrolling;
    }

    public void setDisableScrolling(boolean disableScrolling) {
        this.disableScrolling = disableScrolling;
    }

    public Template getTemplate() {
        return template;
    }

    public AuditTrail getTrail() {
        return trail;
    }

    public HashMap<String, String> getIdentityCards() {
        return identityCards;
    }

    public OnClickImageField getOnClickImage() {
        return onClickImage;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public PdfTemplateModel getPdfTemplateModel() {
        return pdfTemplateModel;
    }

    /**
     * Casts the adapter, so it can be called only after a load has installed the page adapter.
     */
    public void setPdfData(PdfDataModel pdfData) {
        this.pdfData = pdfData;
        ((PdfPageAdapter) getAdapter()).setPdfData(pdfData);
    }
}
