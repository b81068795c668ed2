/*
 * Fills a grid of square media cells from a list of MediaObject. The size of each cell and of its
 * play icon is derived from the screen width once, when a cell is first inflated, and kept in a
 * ViewHolder stored as the view's tag for reuse. On every bind, photos hide the duration label and
 * the play icon, any other media type shows both with a formatted duration, and Glide loads a
 * thumbnail from the file path.
 */
package com.midevex.slowmotionvideomaker.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevex.slowmotionvideomaker.Customgallery.MediaObject;
import com.midevex.slowmotionvideomaker.Customgallery.MediaType;
import com.midevex.slowmotionvideomaker.Customgallery.Utility;
import com.midevex.slowmotionvideomaker.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    int screenWidth;
    int screenHeight;
    private static final String TAG = "ImageAdapter";
    List<MediaObject> mediaObjects;

    /**
     * Both screen sizes are in pixels; only screenWidth feeds the sizing in getView.
     */
    public ImageAdapter(Context mContext, List<MediaObject> mediaObjects, int screenWidth, int screenHeight) {
        this.mContext = mContext;
        this.mediaObjects = mediaObjects;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return this.mediaObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mediaObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Sizes are set only on inflation. A recycled view keeps them and only has its content
        // rebound.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflated with a null parent, so the root keeps no parent layout params. The cast
            // below needs the parent view's own parent to be a RelativeLayout.
            convertView = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.video_file_item, null);
            mViewHolder.parentlay = (RelativeLayout) convertView.findViewById(R.id.parent);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewHolder.parentlay.getLayoutParams();
            // Three square cells per screen width: with a width of 1080 px each cell is 360 by 360
            // px.
            layoutParams.width = this.screenWidth / 3;
            layoutParams.height = this.screenWidth / 3;
            mViewHolder.playimg = (ImageView) convertView.findViewById(R.id.grid_playimg);
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) mViewHolder.playimg.getLayoutParams();
            // A width of 1080 px gives a play icon of 1080 / 14 = 77 px after integer division.
            imgParam.width = this.screenWidth / 14;
            imgParam.height = this.screenWidth / 14;
            mViewHolder.imgThumb = (ImageView) convertView.findViewById(R.id.grid_img);
            mViewHolder.videoDuration = (TextView) convertView.findViewById(R.id.grid_text);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        MediaObject mediaObject = this.mediaObjects.get(position);
        // Only PHOTO hides these views, so VIDEO and AUDIO items both show a duration and a play
        // icon.
        if (mediaObject.mediaType == MediaType.PHOTO) {
            mViewHolder.videoDuration.setVisibility(View.GONE);
            mViewHolder.playimg.setVisibility(View.GONE);
        } else {
            mViewHolder.videoDuration.setVisibility(View.VISIBLE);
            mViewHolder.playimg.setVisibility(View.VISIBLE);
            // The duration string must hold whole milliseconds as an integer. A null duration
            // shows an empty label, and a non-numeric one makes Integer.parseInt throw
            // NumberFormatException.
            mViewHolder.videoDuration.setText(mediaObject.getDuration() == null ? "" : Utility.milliSecondsToTimer(Integer.parseInt(mediaObject.getDuration())));
        }
        // The thumbnail is decoded at half the cell size (180 px for a 1080 px screen). The
        // loading_icon drawable is shown until the load finishes.
        Glide.with(this.mContext).load(Uri.fromFile(new File(mediaObject.getPath()))).override(this.screenWidth / 6, this.screenWidth / 6).placeholder(R.drawable.loading_icon).into(mViewHolder.imgThumb);
        return convertView;
    }


    /**
     * Holds the views looked up once per inflated cell, so rebinding avoids findViewById.
     */
    public static class ViewHolder {
        public ImageView imgThumb;
        public RelativeLayout parentlay;
        public ImageView playimg;
        public TextView videoDuration;
    }
}
