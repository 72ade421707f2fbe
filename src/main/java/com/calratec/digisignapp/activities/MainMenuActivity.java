package com.calratec.digisignapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calratec.digisignapp.fragments.PdfShowFragment;
import com.calratec.digisignapp.fragments.ToBeSignedDocumentsFragment;
import com.calratec.macrodentalsigned.R;
import com.calratec.pdfviewer.PdfViewer;
import com.calratec.server.Authentication;
import com.calratec.server.EndpointManager;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.server.services.ServerCall;
import com.calratec.signing.model.PdfEditTextDataModel;
import com.calratec.signing.model.SendOTPModel;
import com.calratec.signing.model.ToBeSignedDocumentModel;
import com.calratec.signing.model.UserModel;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher. Points the REST client at the server of the "server_url" setting, goes to the login
 * screen without a valid session, and otherwise lists the documents to be signed. It owns the
 * action-bar items that the shown PdfShowFragment asks for, and hands each press on to it.
 */
public class MainMenuActivity extends AppCompatActivity implements DirectoryChooserFragment.OnFragmentInteractionListener {

    public static final String SERVER_URL_KEY = "server_url";
    private static final String PHONE_FIELD_NAME = "CONTROL-PHONE";

    private final Map<Integer, Boolean> actionBarItemVisibility = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        EndpointManager.setServerUrl(preferences.getString(SERVER_URL_KEY, getString(R.string.server_url)));
        Authentication.setSharedPreferences(this);

        FrameLayout contentContainer = new FrameLayout(this);
        contentContainer.setId(R.id.contentContainer);
        setContentView(contentContainer);

        if (Authentication.isAlreadyLoggedIn()) {
            showDocumentList();
        } else {
            Authentication.tryAutoLogin(new CalratecServiceListener<UserModel>() {
                @Override
                public void onSuccess(UserModel user) {
                    showDocumentList();
                }

                @Override
                public void onFailure(Exception e) {
                    deleteSessionAndGoToLoginScreen(MainMenuActivity.this);
                }
            });
        }
    }

    private void showDocumentList() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, new ToBeSignedDocumentsFragment())
                .commit();
    }

    public static void deleteSessionAndGoToLoginScreen(Activity activity) {
        Authentication.cleanSession();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    public static void showConnectivityException(Activity activity) {
        Toast.makeText(activity, R.string.connectivity_error, Toast.LENGTH_LONG).show();
    }

    /**
     * May be called before the menu exists: the wish is kept and applied when the menu is made.
     */
    public void setActionBarItemVisibility(int menuItemId, boolean visible) {
        actionBarItemVisibility.put(menuItemId, visible);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(Boolean.TRUE.equals(actionBarItemVisibility.get(item.getItemId())));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        if (!(fragment instanceof PdfShowFragment)) {
            return super.onOptionsItemSelected(item);
        }
        final PdfShowFragment pdfShowFragment = (PdfShowFragment) fragment;
        int id = item.getItemId();
        if (id == R.id.confirmPdf) {
            pdfShowFragment.uploadDocument(new CalratecServiceListener<String>() {
                @Override
                public void onSuccess(String message) {
                    pdfShowFragment.setConfirmed(true);
                    pdfShowFragment.handleActionBarItems();
                    setActionBarItemVisibility(R.id.confirmPdf, false);
                    Toast.makeText(MainMenuActivity.this, message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(MainMenuActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } else if (id == R.id.sharePdf) {
            pdfShowFragment.sharePdf();
        } else if (id == R.id.savePdf) {
            pdfShowFragment.showDialog();
        } else if (id == R.id.delete) {
            pdfShowFragment.deleteDocument();
            pdfShowFragment.hideActionBarItems();
            showDocumentList();
        } else if (id == R.id.sendOtp) {
            sendOtp();
        }
        return true;
    }

    private void sendOtp() {
        PdfViewer pdfViewer = findViewById(R.id.pdfView);
        SendOTPModel model = new SendOTPModel();
        for (PdfEditTextDataModel field : pdfViewer.getPdfData().getEditTextFields()) {
            if (PHONE_FIELD_NAME.equals(field.getId())) {
                model.setPhoneNumber(field.getValue());
            }
        }
        ServerCall.sendOtp(model, new CalratecServiceListener<String[]>() {
            @Override
            public void onSuccess(String[] value) {
                Toast.makeText(MainMenuActivity.this, R.string.otp_sent, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(MainMenuActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The folder chooser of PdfShowFragment.showDialog() answers here; the signed copy is then
     * saved under the document's name.
     */
    @Override
    public void onSelectDirectory(String path) {
        PdfShowFragment pdfShowFragment = (PdfShowFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        pdfShowFragment.dismissDialog();
        ToBeSignedDocumentModel document = (ToBeSignedDocumentModel) pdfShowFragment.getArguments().getSerializable("toBeSignedDocument");
        pdfShowFragment.pdfFile = new File(path, document.getName());
        pdfShowFragment.savePdf();
    }

    @Override
    public void onCancelChooser() {
        ((PdfShowFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer)).dismissDialog();
    }
}
