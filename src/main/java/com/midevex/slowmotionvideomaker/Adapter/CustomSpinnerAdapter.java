/*
 * Supplies the rows of a spinner listing gallery folders (GalleryPhotoAlbum). The closed spinner
 * shows the selected folder's bucket name in a TextView built in code, and the open drop-down
 * inflates spinner_row for each row and puts the same name in its tvCategory view.
 */
package com.midevex.slowmotionvideomaker.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midevex.slowmotionvideomaker.Customgallery.GalleryPhotoAlbum;
import com.midevex.slowmotionvideomaker.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<GalleryPhotoAlbum> {
    private Context context;
    private ArrayList<GalleryPhotoAlbum> data;
    public Resources res;
    LayoutInflater inflater;

    public CustomSpinnerAdapter(Context context, ArrayList<GalleryPhotoAlbum> folderList) {
        super(context, R.layout.spinner_row, folderList);

        /***********  Layout inflater used to inflate the row layout **********************/
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Same list handed to the superclass, so getCount from ArrayAdapter and the lookups by
        // position here stay in step.
        data = folderList;

    }

    /**
     * Inflates a new row on every call and ignores convertView, so no drop-down row view is
     * reused.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        /********** Inflate spinner_row.xml for each row ************/
        convertView = inflater.inflate(R.layout.spinner_row, parent, false);

        /***** Get each Model object from Arraylist ********/


        TextView txtFolderName = (TextView) convertView.findViewById(R.id.tvCategory);

        GalleryPhotoAlbum folderData = data.get(position);

        txtFolderName.setText(folderData.getBucketName());


        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows get the inflated spinner_row layout, unlike the closed spinner, which is
        // built by getView.
        return getCustomView(position, convertView, parent);
    }

    /**
     * Builds a fresh single-line, centred, small, white TextView on each call and sets no layout
     * resource, so changes to spinner_row do not affect the closed spinner.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = new TextView(context);
        v.setMaxLines(1);
        v.setMinLines(1);
        v.setGravity(Gravity.CENTER);
        v.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        v.setText(data.get(position).getBucketName());
        v.setTextColor(getContext().getResources().getColor(R.color.white));
        return v;
    }
}
