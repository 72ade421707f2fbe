/*
 * Backs a list view with an in-memory list of template entries, drawing one row per entry with its
 * name, update time and updater as text. Rows are recycled: a ViewHolder attached to each row's
 * tag caches its three text views, so view lookup by id runs only when a row is first inflated.
 */
package com.calratec.digisignapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calratec.digisignapp.views.ModelTemplateListView;
import com.calratec.macrodentalsigned.R;

import java.util.ArrayList;

public class TemplateListViewAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so the caller's list and this adapter read the same entries.
     */
    public ArrayList<ModelTemplateListView> templateList;
    Activity activity;

    /**
     * Caches the three text views of one inflated row so reused rows skip findViewById.
     */
    private class ViewHolder {
        TextView mTemplateName, mUpdatedAt, mUpdatedBy;
    }

    public TemplateListViewAdapter(ArrayList<ModelTemplateListView> templateList, Activity activity) {
        super();
        this.templateList = templateList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return templateList.size();
    }

    @Override
    public Object getItem(int position) {
        return templateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        ViewHolder holder;
        inflater = activity.getLayoutInflater();
        // A null convertView means no row is available for reuse; otherwise the holder stored in
        // its tag is reused.
        if(convertView == null){

            convertView = inflater.inflate(R.layout.sample_pdf_item, null);
            holder = new ViewHolder();
            holder.mTemplateName = convertView.findViewById(R.id.templateName);
            holder.mUpdatedAt = convertView.findViewById(R.id.updatedAt);
            holder.mUpdatedBy = convertView.findViewById(R.id.updatedBy);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();
        ModelTemplateListView template = templateList.get(position);

        // Each getter must return non-null, since toString is called on it directly.
        holder.mTemplateName.setText(template.getName().toString());
        holder.mUpdatedAt.setText(template.getUpdatedAt().toString());
        holder.mUpdatedBy.setText(template.getUpdatedBy().toString());
        return convertView;
    }
}
