/*
 * Binds a list of PdfItemModel entries to rows of the sample_pdf_item layout, filling each row's
 * name, date and user text views from the item at that position.
 */
package com.calratec.digisignapp.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calratec.macrodentalsigned.R;

import java.util.ArrayList;
import java.util.List;

public class PdfAdapter extends ArrayAdapter {

    private Context mContext;
    private List<PdfItemModel> pdfItemList = new ArrayList<>();

    public PdfAdapter(Context context, ArrayList<PdfItemModel> list) {
        // Resource id 0 is passed because getView inflates its own layout rather than using
        // ArrayAdapter's default row.
        super(context, 0 , list);
        mContext = context;
        pdfItemList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a null convertView causes a fresh inflation.
        View listItem = convertView;
        if(listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.sample_pdf_item,parent,false);

        PdfItemModel pdfItem = pdfItemList.get(position);

        TextView title = listItem.findViewById(R.id.templateName);
        title.setText(pdfItem.getTitle());


        TextView updatedAt = listItem.findViewById(R.id.updatedAt);
        updatedAt.setText( pdfItem.getDate() );

        TextView updatedBy = listItem.findViewById(R.id.updatedBy);
        updatedBy.setText( pdfItem.getUser() );

        return listItem;
    }
}
