/*
 * Downloads a document, scans its PDF for $SIGNATURE$ and $EDITTEXT$ tags, adds fields for them to
 * the document's template, sends the updated document back and then loads it into the viewer.
 * Calls run as a nested chain (getDocument, getDocumentPdf, updateDocument, loadDocument), and
 * each step starts only when the previous one succeeds. The hosting activity, which must be a
 * MainMenuActivity, toggles its action bar items from here. After uploadDocument signs through the
 * viewer, the signed bytes kept in pdfData feed sharePdf and savePdf. savePdf also needs pdfFile
 * set beforehand.
 */
package com.calratec.digisignapp.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.calratec.digisignapp.activities.MainMenuActivity;
import com.calratec.macrodentalsigned.R;
import com.calratec.pdfviewer.PdfViewer;
import com.calratec.pdfviewer.exception.PdfViewerCreationException;
import com.calratec.pdfviewer.listener.ButtonClickEventListener;
import com.calratec.pdfviewer.util.AuditTrail;
import com.calratec.pdfviewer.util.PdfSignatureLocationDetector;
import com.calratec.pdfviewer.util.PdfTagModel;
import com.calratec.pdfviewer.view.PdfPageView;
import com.calratec.server.Authentication;
import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.configuration.SignaturePadConfiguration;
import com.calratec.signing.model.CreateDocumentModel;
import com.calratec.signing.model.DocumentShowPdfModel;
import com.calratec.signing.model.PdfDataModel;
import com.calratec.signing.model.PdfEditTextFieldModel;
import com.calratec.signing.model.PdfImageFieldModel;
import com.calratec.signing.model.PdfRectangleModel;
import com.calratec.signing.model.PdfSignatureFieldModel;
import com.calratec.signing.model.PdfTemplateModel;
import com.calratec.signing.model.SimpleMessageModel;
import com.calratec.signing.model.Template;
import com.calratec.signing.model.TemplateSignModel;
import com.calratec.signing.model.ToBeSignedDocumentModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class PdfShowFragment extends Fragment {
    private static final String TAG = "PdfShowFragment";
    private View mainView;
    PdfViewer pdfView;
    /**
     * Chooses which action bar items handleActionBarItems shows; changed only through
     * setConfirmed.
     */
    private boolean isConfirmed = false;

    /**
     * Signed bytes from the last successful uploadDocument, null until then; sharePdf and savePdf
     * write them out.
     */
    private byte[] pdfData;
    private byte[] refreshPdf;

    private PdfTemplateModel pdfTemplate;
    private ToBeSignedDocumentModel toBeSignedDocumentModel;
    private ArrayList<PdfSignatureFieldModel> modifiedSignatures;

    private AuditTrail trail;
    private TemplateSignModel signModel;
    private ProgressDialog progressDialog;
    private Uri pdfUri;
    DirectoryChooserFragment mDialog;
    /**
     * Only its name is read, by savePdf, to build the output file name; savePdf then replaces it
     * with the saved file.
     */
    public File pdfFile;

    private AlertDialog alertDialog;
    private boolean useAcsCommandTransmitter = false;
    private boolean useNoNameCommandTransmitter = false;
    private boolean useSuppayCommandTransmitter = false;

    private static final String OTP_FIELD_NAME = "CONTROL-OTP";
    /**
     * An edit text field with this id in the argument template makes the send-OTP action bar item
     * visible.
     */
    private static final String PHONE_FIELD_NAME = "CONTROL-PHONE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SignaturePadConfiguration.setAllowNonPenPointer(true);
        mainView = inflater.inflate(R.layout.pdf_show, container, false);
        // Arguments must be present. toBeSignedDocument must be non-null because its id is read
        // below, while pdfTemplate may be null, which containsOTP allows for.
        pdfTemplate =(PdfTemplateModel) getArguments().getSerializable("pdfTemplate");
        toBeSignedDocumentModel=(ToBeSignedDocumentModel) getArguments().getSerializable("toBeSignedDocument");

        // The chooser offers a new folder named MySignedPdfFiles, and the user may rename it;
        // showDialog displays it.
        DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("MySignedPdfFiles")
                .allowNewDirectoryNameModification(true)
                .build();
        mDialog = DirectoryChooserFragment.newInstance(config);
        mDialog.setStyle(DirectoryChooserFragment.STYLE_NORMAL, net.rdrei.android.dirchooser.R.style.DirectoryChooserTheme);

        PdfDataModel pdfDataModel= new PdfDataModel();
        pdfView = mainView.findViewById(R.id.pdfView);

        if (useAcsCommandTransmitter || useNoNameCommandTransmitter || useSuppayCommandTransmitter) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            alertDialog = builder.create();
            alertDialog.setMessage("please attach tckk reader");
            alertDialog.show();

        }
       // Indeterminate and not cancelable, so it stays up until uploadDocument's callback
       // dismisses it.
       progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));

        // Buttons btn1 and btn2 pass the click on to the viewer's own signature or image handler,
        // using the first signature or image field of the argument template; an empty list makes
        // get(0) throw.
        pdfView.setButtonClickEventListener(new ButtonClickEventListener() {
            @Override
            public void onClick(PdfPageView pageView, String buttonId) {
                if (buttonId.equals("btn1")) {
                    PdfSignatureFieldModel signatureField = pdfTemplate.getTemplate().getSignatures().get(0);
                    pdfView.getOnClickSignature().onClick(
                            pageView,
                            signatureField.getId(),
                            signatureField.getName()
                    );
                } else if (buttonId.equals("btn2")) {
                    PdfImageFieldModel imageField = pdfTemplate.getTemplate().getImageFields().get(0);
                    pdfView.getOnClickImage().onClick(pageView, imageField.getId());
                }
            }
        });

        ServerCall.getDocumentPdf("", new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(byte[] value) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
        // Any failure along the chain is only logged, and the chain stops there, so the viewer is
        // never loaded.
        ServerCall.getDocument(toBeSignedDocumentModel.getId(), new CalratecServiceListener<DocumentShowPdfModel>() {
            @Override
            public void onSuccess(DocumentShowPdfModel documentShowPdfModel) {
                        ServerCall.getDocumentPdf(toBeSignedDocumentModel.getId(), new CalratecServiceListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] value) {
                                // Both detectors scan the same downloaded bytes. Each returns the
                                // template's own fields followed by newly found ones, or only the
                                // template's own fields if detection threw.
                                ArrayList<PdfSignatureFieldModel> signatureList= createSignatureDocument(documentShowPdfModel.getPdfTemplate(), value);
                                ArrayList<PdfEditTextFieldModel> editTextList= createEditTextDocument(documentShowPdfModel.getPdfTemplate(), value);
                                // Copies the fetched document's metadata into a new update model,
                                // forcing status to READY and a blank message.
                                CreateDocumentModel createDocumentModel = new CreateDocumentModel();
                                createDocumentModel.setName(documentShowPdfModel.getName());
                                createDocumentModel.setDocumentType(documentShowPdfModel.getDocumentType());
                                createDocumentModel.setDocumentFolder(documentShowPdfModel.getDocumentFolder());
                                createDocumentModel.setDescription(documentShowPdfModel.getDescription());
                                createDocumentModel.setStatus("READY");
                                createDocumentModel.setExpireDate(documentShowPdfModel.getExpireDate());
                                createDocumentModel.setRecipients(documentShowPdfModel.getRecipients());
                                createDocumentModel.setAttributes(documentShowPdfModel.getAttributes());
                                createDocumentModel.setSignatureLevel(documentShowPdfModel.getSignatureLevel());
                                createDocumentModel.setOptionalData(documentShowPdfModel.getOptionalData());
                                createDocumentModel.setMessage("");
                                // This is the fetched template itself. The detectors already
                                // extended its lists in place, so these setters store those same
                                // lists again.
                                Template template = documentShowPdfModel.getPdfTemplate();
                                template.setSignatures(signatureList);
                                template.setEditTextFields(editTextList);
                                createDocumentModel.setPdfTemplate(template);
                                // The viewer loads the document by id only after the server
                                // accepts the update; a viewer creation error is rethrown
                                // unchecked.
                                ServerCall.updateDocument(toBeSignedDocumentModel.getId(), createDocumentModel,new CalratecServiceListener<SimpleMessageModel>() {
                                    @Override
                                    public void onSuccess(SimpleMessageModel simpleMessageModel) {
                                        try {
                                            pdfView.loadDocument(toBeSignedDocumentModel.getId());
                                        } catch (PdfViewerCreationException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                });
                                // Runs as soon as the update request is sent, without waiting for
                                // its result.
                                handleActionBarItems();
                            }
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        });
            }
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.getMessage());
            }
        });



        return mainView;
    }

    public void handleActionBarItems() {
        // Items not named in a branch keep their visibility. For example, confirmPdf is not hidden
        // on confirmation, and share and save are not hidden when unconfirmed.
        if (isConfirmed) {
            ((MainMenuActivity) getActivity()).setActionBarItemVisibility(R.id.sharePdf, true);
            ((MainMenuActivity) getActivity()).setActionBarItemVisibility(R.id.savePdf, true);
            ((MainMenuActivity) getActivity()).setActionBarItemVisibility(R.id.delete, false);
            ((MainMenuActivity) getActivity()).setActionBarItemVisibility(R.id.sendOtp, false);
        } else {
            // May show sendOtp; the lines below then show confirm and delete and give a hint toast
            // shown for 2750 ms.
            handleOtpActionBarItem();
            ((MainMenuActivity) getActivity()).setActionBarItemVisibility(R.id.confirmPdf, true);
            ((MainMenuActivity) getActivity()).setActionBarItemVisibility(R.id.delete, true);
            SuperActivityToast.create(getActivity(), new Style(), 1)
                    .setIconResource(R.drawable.ic_confirm_pdf)
                    .setText(getString(R.string.icon_should_be_pressed_to_confirm))
                    .setDuration(2750)
                    .setFrame(2)
                    .setColor(PaletteUtils.getSolidColor("2196F3"))
                    .setAnimations(3).show();
        }
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    /**
     * Requires pdfData from a successful uploadDocument. Each share overwrites the same cache
     * file, signed.pdf. The provider authority is the package name plus .fileprovider, and the
     * receiving app is granted read access to that URI.
     */
    public void sharePdf() {
        File cacheFile = null;
        try {
            cacheFile = new File(getContext().getCacheDir(), "signed.pdf");
            FileOutputStream fos = new FileOutputStream(cacheFile);
            fos.write(pdfData);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri fileUri = FileProvider.getUriForFile(
                getContext(),
                getContext().getPackageName() + ".fileprovider",
                cacheFile
        );

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share file using"));
    }

    /**
     * Writes pdfData to the public Downloads folder. If pdfFile is named contract.pdf, the output
     * is Downloads/contract.pdf_signed.pdf. Because pdfFile then points at that file, a second
     * save writes contract.pdf_signed.pdf_signed.pdf. Any failure is rethrown unchecked.
     */
    public void savePdf() {
        try {
            String pdfPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + pdfFile.getName() + "_signed.pdf";
            File signedPdfFile = new File(pdfPath);
            FileOutputStream fileOutputStream = new FileOutputStream(pdfPath);
            fileOutputStream.write(pdfData);
            fileOutputStream.close();
            pdfFile = signedPdfFile;
            SuperActivityToast.create(getActivity(), new Style(), 1)
                    .setIconResource(R.drawable.ic_passed)
                    .setText(getString(R.string.pdf_file_saved_successfully))
                    .setDuration(2000)
                    .setFrame(2)
                    .setColor(PaletteUtils.getSolidColor("4CAF50"))
                    .setAnimations(3).show();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The viewer itself signs the document. On success the dialog is dismissed through the UI
     * thread. On failure the listener is told first, and then the dialog is dismissed directly on
     * the callback's thread.
     */
    public void uploadDocument(final CalratecServiceListener<String> listener) {
        progressDialog.show();
        TemplateSignModel signModel = new TemplateSignModel();
        signModel.setPdfData(pdfView.getPdfData());
        signModel.setSignatures(pdfView.getSignatures());
        pdfView.signDocument(new CalratecServiceListener<byte[]>() {
            @Override
            public void onSuccess(byte[] value) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
                // Stored before the listener runs, so the listener can share or save right away.
                pdfData = value;
                listener.onSuccess(getString(R.string.success));
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Not cancelable, so it stays until a directory is chosen or dismissDialog is called; it uses
     * the activity's platform fragment manager.
     */
    public void showDialog() {
        mDialog.setCancelable(false);
        mDialog.show(getActivity().getFragmentManager(), null);
    }

    public void dismissDialog() {
        mDialog.dismiss();
    }

    /**
     * Can only show sendOtp; hiding it is left to handleActionBarItems' confirmed branch.
     */
    private void handleOtpActionBarItem() {
        if (containsOTP()) {
            ((MainMenuActivity)getActivity()).setActionBarItemVisibility(R.id.sendOtp, true);
        }
    }

    /**
     * Checks the template passed in the arguments, not the fetched template that detection
     * extends. Returns false when no template was given.
     */
    private boolean containsOTP() {
        boolean containsOTP = false;

        if (pdfTemplate != null) {
            for (PdfEditTextFieldModel field : pdfTemplate.getTemplate().getEditTextFields()) {
                if (field.getId().equals(PHONE_FIELD_NAME)) {
                    containsOTP = true;
                    break;
                }
            }
        }
        return containsOTP;
    }
    /**
     * Appends every detected signature whose id is not already in the template, with its owner set
     * to the current user. The template's own list is cast to ArrayList and extended in place, so
     * another List type throws ClassCastException. Any exception returns the template's list
     * unchanged.
     */
    private ArrayList<PdfSignatureFieldModel> createSignatureDocument(Template template, byte[] pdfData) {
        List<String> keywords = new ArrayList<String>(
                Arrays.asList("$SIGNATURE$"));
        // Scans for the single keyword $SIGNATURE$.
        PdfSignatureLocationDetector detector = new PdfSignatureLocationDetector(keywords, 0f, 0f, 100, 60);
        ArrayList<PdfSignatureFieldModel> signatures = (ArrayList<PdfSignatureFieldModel>) template.getSignatures();
        try {
            ArrayList<PdfSignatureFieldModel> locationSignature = new ArrayList<>(detector.getSignatures(pdfData, false));
            ArrayList<PdfSignatureFieldModel> uniqueSignatureList = new ArrayList<>();
                for (PdfSignatureFieldModel detectedSignature : locationSignature) {
                    boolean isUnique = true;
                    // Detected signatures are compared only with the template's fields: the list
                    // is extended after the loop, so two detected signatures sharing an id are
                    // both added.
                    for (PdfSignatureFieldModel mainSignature : template.getSignatures()) {
                        if (mainSignature.getId().equals(detectedSignature.getId())) {
                            isUnique = false;
                        }
                    }
                    if (isUnique) {
                        // New fields are assigned to the currently signed-in user.
                        detectedSignature.setOwner(Authentication.getUsername());
                        uniqueSignatureList.add(detectedSignature);
                    }
                }
                signatures.addAll(uniqueSignatureList);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return signatures;
    }
    /**
     * Turns each $EDITTEXT$ tag into a field spanning the tag's position plus 425 across and 22
     * down, on the tag's page. For example, a tag at (50, 700) gives (50, 700)-(475, 722). As with
     * signatures, the template's list is extended in place, and returned unchanged on any exception.
     */
    private ArrayList<PdfEditTextFieldModel> createEditTextDocument(Template template, byte[] pdfData) {
        List<String> keywords = new ArrayList<String>(
                Arrays.asList("$EDITTEXT$"));
        PdfSignatureLocationDetector detector = new PdfSignatureLocationDetector(keywords, 0f, 0f, 100, 20);
        ArrayList<PdfEditTextFieldModel> editTextFieldModels = (ArrayList<PdfEditTextFieldModel>) template.getEditTextFields();
        try {
            // Unlike the signature case, getTags gives raw tag positions, so each field is built
            // below.
            ArrayList<PdfTagModel> locationEditText = new ArrayList<>(detector.getTags(pdfData, false));
            ArrayList<PdfEditTextFieldModel> uniqueEditTextFields = new ArrayList<>();

            // Counts only newly added fields, so ids run edit-text1, edit-text2 and so on in
            // detection order. For example, with three tags where the second already exists, the
            // first and third become edit-text1 and edit-text2.
            int idCount = 0;

            for (PdfTagModel detectedEditText : locationEditText) {
                boolean alreadyInTemplate = false;
                // The field is built before the duplicate check and dropped if a match is found.
                PdfEditTextFieldModel editTextFieldModel = new PdfEditTextFieldModel();
                editTextFieldModel.setRectangle(new PdfRectangleModel(detectedEditText.getX(), detectedEditText.getY(), detectedEditText.getX() + 425,
                        detectedEditText.getY() + 22, detectedEditText.getPage()));

                for (PdfEditTextFieldModel mainEditText : template.getEditTextFields()) {
                    // A tag is skipped when an existing field has the same left X, top Y and
                    // page, compared exactly.
                    if (mainEditText.getRectangle().getLeftTop().getX() == detectedEditText.getX()
                            && mainEditText.getRectangle().getLeftTop().getY() == detectedEditText.getY()
                            && mainEditText.getRectangle().getPage() == detectedEditText.getPage()) {
                        alreadyInTemplate = true;
                    }}
                    if (!alreadyInTemplate) {
                        idCount += 1;
                        editTextFieldModel.setId("edit-text" + idCount);
                        // New fields are optional, empty, in 12-point Arial, and owned by the
                        // current user.
                        editTextFieldModel.setDefaultText("");
                        editTextFieldModel.setRequired(false);
                        editTextFieldModel.setFont("Arial");
                        editTextFieldModel.setFontSize(12f);
                        editTextFieldModel.setOwner(Authentication.getUsername());

                        uniqueEditTextFields.add(editTextFieldModel);
                    }
                }
            editTextFieldModels.addAll(uniqueEditTextFields);

        }
            catch(Exception e){
                e.printStackTrace();
            }
        return editTextFieldModels;
    }

    /**
     * Deletes the server copy of the document by id; the outcome is only logged.
     */
    public void deleteDocument() {
        ServerCall.deleteDocument(toBeSignedDocumentModel.getId(), new CalratecServiceListener<Void>() {
            @Override
            public void onSuccess(Void value) {
                Log.i(TAG, "original doc has been deleted");
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, e.getMessage());
            }
        });
    }

    /**
     * Hides share, save, delete and confirm, but leaves sendOtp as it was.
     */
    public void hideActionBarItems() {
        ((MainMenuActivity) getActivity()).setActionBarItemVisibility(R.id.sharePdf, false);
        ((MainMenuActivity) getActivity()).setActionBarItemVisibility(R.id.savePdf, false);
        ((MainMenuActivity) getActivity()).setActionBarItemVisibility(R.id.delete, false);
        ((MainMenuActivity)getActivity()).setActionBarItemVisibility(R.id.confirmPdf, false);

    }
}
