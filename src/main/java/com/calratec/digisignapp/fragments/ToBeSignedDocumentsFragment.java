/*
 * Lists the documents waiting to be signed, fetched from the server, and opens the chosen one in a
 * PdfShowFragment. onCreateView shows a blocking progress dialog and calls fill. The success
 * callback of fill stores the results in both toBeSignedDocuments and documents, builds the rows
 * and wires row clicks to next. A row click passes its position and a navigation selection passes
 * the menu item's order. next reshows the dialog, and SelectTemplateTask uses that number as an
 * index into documents, so it depends on fill having succeeded first.
 */
package com.calratec.digisignapp.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.calratec.digisignapp.activities.MainMenuActivity;
import com.calratec.digisignapp.adapters.TemplateListViewAdapter;
import com.calratec.digisignapp.views.ModelTemplateListView;
import com.calratec.macrodentalsigned.R;
import com.calratec.pdfviewer.task.AsyncTask;
import com.calratec.server.error.ConnectivityException;
import com.calratec.server.error.UnauthorizedException;
import com.calratec.server.services.ServerCall;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.model.ToBeSignedDocumentModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToBeSignedDocumentsFragment extends Fragment implements  NavigationView.OnNavigationItemSelectedListener {

    private View mainView;
    private ListView mListView;
    private final static int  tableVerticalMargin = 300;
    private final static int rowItemHeight = 70;
    private ProgressDialog progressDialog;
    private ToBeSignedDocumentModel[] toBeSignedDocuments;
    public int NUM_ITEMS_PAGE;
    private List<ToBeSignedDocumentModel> documents;
    private int screenHeight;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        documents = new ArrayList<>();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // Rows that fit below a 300 dp margin at 70 px each: at density 2.0 the margin is 600 px,
        // so a 1920 px screen gives (1920 - 600) / 70 = 18.
        NUM_ITEMS_PAGE = (screenHeight - convertDpToPx( tableVerticalMargin )) / rowItemHeight ;
        mainView = inflater.inflate(R.layout.select_to_be_signed_document, container, false);
        mListView = mainView.findViewById(R.id.to_be_signed_list);
        // The dialog shown above stays up until fill's callback dismisses it, on success or on
        // failure.
        fill();

        return mainView;
    }

    /**
     * Reshows the dialog and hands the index to SelectTemplateTask, whose onPostExecute swaps in
     * the PDF fragment and dismisses the dialog again.
     */
    protected void next(int navOrder)
    {
        progressDialog.show();
        SelectTemplateTask selectTemplateTask = new SelectTemplateTask();
        selectTemplateTask.execute(navOrder);

    }

    public void fill() {

        ServerCall.listToBeSignedDocuments(new CalratecServiceListener<ToBeSignedDocumentModel[]>() {

            @Override
            public void onSuccess(ToBeSignedDocumentModel[] toBeSignedDocumentModels) {

                // Assigned before getTemplateData runs, since that method iterates this array.
                toBeSignedDocuments = toBeSignedDocumentModels;
                // Arrays.asList keeps the array's order, which matches the rows built from the
                // same array, so a clicked position is also the index of that document here.
                documents = Arrays.asList(toBeSignedDocumentModels);
                TemplateListViewAdapter listViewAdapter = new TemplateListViewAdapter(
                        getTemplateData(), getActivity());

                mListView.setAdapter(listViewAdapter);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        next(position);
                    }
                });
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(Exception e) {

                // The two checks are independent ifs; for any other exception type the code only
                // logs and dismisses the dialog.
                if (e instanceof UnauthorizedException)
                {
                    MainMenuActivity.deleteSessionAndGoToLoginScreen(getActivity());
                }
                // On lost connectivity the user is shown the error and sent back to the previous
                // screen.
                if( e instanceof ConnectivityException )
                {
                    MainMenuActivity.showConnectivityException( getActivity() );
                    getActivity().onBackPressed();
                }
                Log.e("ToBeSignedDocuments", "fill");
                progressDialog.dismiss();
            }
        });

    }

    /* Need to prepare the data for the listView here*/
    private ArrayList<ModelTemplateListView> getTemplateData()
    {
        ArrayList<ModelTemplateListView> templates = new ArrayList<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        // One row per document, in array order; the creation time is shown as day-month-year with
        // 24-hour time.
        for( ToBeSignedDocumentModel document : toBeSignedDocuments)
        {
            String formatted = dateFormat.format( document.getCreatedAt() );
            templates.add(new ModelTemplateListView(document.getName(), formatted, document.getEmail() ));
        }
        return templates;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        menuItem.setChecked(true);
        next(menuItem.getOrder());
        // Returning false tells NavigationView not to display the item as selected.
        return false;
    }

    private class SelectTemplateTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... navOrders) {
            // Only turns the index into text; onPostExecute parses it back, so 3 becomes "3" and
            // then documents.get(3).
            return navOrders[0].toString();
        }

        @Override
        protected void onPostExecute(String navOrder) {

            // Replaces whatever is in contentContainer with the PDF fragment; the document and its
            // PDF template travel as serializable arguments under the keys toBeSignedDocument and
            // pdfTemplate.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            PdfShowFragment documentPdfShowFragment = new PdfShowFragment();
            Bundle bundle = new Bundle();
            ToBeSignedDocumentModel document = documents.get(Integer.parseInt(navOrder));
            bundle.putSerializable("toBeSignedDocument", document);
            bundle.putSerializable("pdfTemplate", document.getPdfTemplate());
            documentPdfShowFragment.setArguments(bundle);

            fragmentTransaction.replace(R.id.contentContainer,  documentPdfShowFragment);
            fragmentTransaction.commit();

            progressDialog.dismiss();
        }

    }

    /**
     * Scales dp by the display density and rounds, so 300 dp at density 1.5 is 450 px.
     */
    private int convertDpToPx( float dp )
    {
        return Math.round(dp *( getContext().getResources().getDisplayMetrics().density));

    }

}
