/*
 * Lists the videos saved in TrimActivity's output folder in a grid and opens ShareActivity on the
 * one tapped. onCreate reads the screen size and wires the grid. onResume queries the media store
 * again on every return, so a video saved while away shows up, and it replaces both the list and
 * the adapter. The list field is shared by onResume and the click handler, which indexes it by
 * grid position, so the adapter must be built from that same list.
 */
package com.midevex.slowmotionvideomaker.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.midevex.slowmotionvideomaker.Adapter.ImageAdapter;
import com.midevex.slowmotionvideomaker.Customgallery.MediaObject;
import com.midevex.slowmotionvideomaker.Customgallery.MediaType;
import com.midevex.slowmotionvideomaker.Customgallery.Utility;
import com.midevex.slowmotionvideomaker.R;

import java.util.List;

public class RecentWorksActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Rows from the latest query, in grid order; onItemClick looks up the tapped position here.
     */
    private List<MediaObject> cursorData;
    private GridView mGridView;
    private TextView text_no_videos_available;
    /**
     * Screen size in pixels, read once in onCreate and handed to each new ImageAdapter.
     */
    private int screenHeight;
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_works);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        text_no_videos_available = (TextView) findViewById(R.id.text_no_videos_available);
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the videos that TrimActivity wrote, newest first
        String[] projection = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Media.DATE_TAKEN, MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DURATION};
        // A prefix match on the stored file path: with folder /x/App, the row /x/App/a.mp4 matches
        // and /x/DCIM/b.mp4 does not.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{TrimActivity.getOutputFolder(this) + "%"},
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        cursorData = Utility.extractAllMediaList(cursor, MediaType.VIDEO);
        mGridView.setAdapter(new ImageAdapter(this, cursorData, screenWidth, screenHeight));
        // The empty-state text shows only when the query found nothing, and it hides again on the
        // next resume once a video exists.
        text_no_videos_available.setVisibility(cursorData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent shareIntent = new Intent(this, ShareActivity.class);
        // Uses the same extra key that TrimActivity sets after saving, so ShareActivity opens the
        // same way from either screen.
        shareIntent.putExtra("output_video", cursorData.get(position).getPath());
        startActivity(shareIntent);
    }
}
