/*
 * Lists the device's videos from MediaStore in a grid, with a toolbar spinner that filters them by
 * album (bucket), and hands a tapped video to the trimming screen. onCreate inflates the layout
 * and viewInitialisation wires up the toolbar, spinner, grid and an optional banner ad. Each
 * onResume rebuilds the album list that backs the spinner. Choosing a spinner entry queries either
 * all videos or one bucket's videos longer than 1000 ms, and replaces both cursorData and the
 * grid's ImageAdapter. onItemClick reads cursorData by grid position. It opens the file, then
 * either starts TrimActivity with a VideoDetiles built from the item, shows a toast, or shows a
 * dialog on failure.
 */
package com.midevex.slowmotionvideomaker.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midevex.slowmotionvideomaker.Adapter.CustomSpinnerAdapter;
import com.midevex.slowmotionvideomaker.Adapter.ImageAdapter;
import com.midevex.slowmotionvideomaker.Customgallery.GalleryPhotoAlbum;
import com.midevex.slowmotionvideomaker.Customgallery.MediaObject;
import com.midevex.slowmotionvideomaker.Customgallery.MediaType;
import com.midevex.slowmotionvideomaker.Customgallery.Utility;
import com.midevex.slowmotionvideomaker.Customgallery.VideoDetiles;
import com.midevex.slowmotionvideomaker.R;
import com.midevex.slowmotionvideomaker.connection.ConnectionDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid taps come back to onItemClick through the OnItemClickListener this class implements.
 * cursorData is the list shared by the query methods and that handler.
 */
public class VideoGalleryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private final boolean isDebugging = false;
    CustomSpinnerAdapter spinnerAdapter;
    boolean hasInternet;
    ConnectionDetector connectionDetector;
    /**
     * Replaced on every query, right before a new ImageAdapter is built from it, so grid positions
     * always index this list.
     */
    private List<MediaObject> cursorData;
    /**
     * The same instance is handed to CustomSpinnerAdapter, so getVideoList must clear and refill
     * it in place rather than reassign it. When it is not empty, index 0 is the synthetic "All"
     * album.
     */
    private ArrayList<GalleryPhotoAlbum> albumList;
    private GridView mGridView;
    private ImageAdapter mAdapter;
    private String TAG = "Video Gallery Activity :: ";
    private Toolbar topToolBar;
    private TextView text_no_videos_available;
    private String countInfo = null;
    /**
     * Filled from DisplayMetrics and passed to every ImageAdapter built here.
     */
    private int screenHeight;
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_gallery);
        // Must follow setContentView, because every findViewById inside depends on the inflated
        // layout.
        viewInitialisation();
    }

    /**
     * Shows the banner area, sets the spacer's layout-params height to 5 dp, adds a BANNER AdView
     * to the frame and loads it. Any exception is only logged, so the gallery still works without
     * the ad.
     */
    private void displayAd() {
        try {
            LinearLayout ll = (LinearLayout) findViewById(R.id.banner_layout);
            ll.setVisibility(View.VISIBLE);
            RelativeLayout bannerspace = (RelativeLayout) findViewById(R.id.bannerspace_gallery);
            ViewGroup.LayoutParams p = bannerspace.getLayoutParams();
            p.height = SplashScreen.dpToPx(5);


            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            FrameLayout adContainer = (FrameLayout) findViewById(R.id.banner_gallery);
            adContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            Log.e("adview", adView.getAdUnitId());
        } catch (Exception e) {
            Log.e("Info", "MainActivity Ad Display Error" + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so videos added while the screen was hidden show up in the
        // spinner. The current grid adapter, if any, is also refreshed.
        getVideoList();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

        super.onResume();
    }

    private void getVideoList() {
        // Needed because onResume calls this repeatedly; without it every resume would append
        // duplicate albums.
        albumList.clear();
        String[] projection = new String[]{
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA
        };
        final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try {
            // the selection closes the provider's WHERE clause to group the rows by bucket
            final Cursor cursor = getContentResolver().query(videoUri, projection,
                    "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");

            // "All" is added only when the query returns at least one row, so an empty store
            // leaves the list empty. Example: buckets Camera and Downloads give [All, Camera,
            // Downloads], matching spinner positions 0 to 2.
            if (cursor.moveToFirst()) {
                String bucketName;
                String dateTaken;
                long bucketId;
                int bucketColumn = cursor.getColumnIndex(
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                String data;
                GalleryPhotoAlbum p1 = new GalleryPhotoAlbum();
                p1.setBucketId(0);
                p1.setBucketName("All");
                p1.setDateTaken("");
                p1.setData("");
                p1.setTotalCount(0);
                albumList.add(p1);

                do {
                    bucketName = cursor.getString(bucketColumn);
                    dateTaken = cursor.getString(dateColumn);
                    data = cursor.getString(dataColumn);
                    bucketId = cursor.getInt(idColumn);
                    // Rows without a bucket name get no album entry. They can still appear under
                    // "All", since getAllVideos does not filter by bucket.
                    if (bucketName != null && bucketName.length() > 0) {
                        GalleryPhotoAlbum p = new GalleryPhotoAlbum();
                        p.setBucketId(bucketId);
                        p.setBucketName(bucketName);
                        p.setDateTaken(dateTaken);
                        p.setData(data);
                        albumList.add(p);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }
        // The list is empty only when the query returned no rows or failed.
        if (albumList.size() == 0) {
            Toast.makeText(getApplicationContext(), " Videos Are Not Available.",
                    Toast.LENGTH_SHORT).show();
            text_no_videos_available.setVisibility(View.VISIBLE);
        } else {
            text_no_videos_available.setVisibility(View.GONE);
        }
        // The spinner must be told, because its list was changed in place.
        spinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by display name, not bucket id, so two buckets sharing a name are shown together. A
     * null projection returns all columns for Utility.extractMediaList.
     */
    private void initVideoImages(String bucketName) {
        try {
            // For "Camera" this yields bucket_display_name = ? AND duration > 1000, with ? bound
            // to Camera from the selection arguments.
            String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?" + " AND " + MediaStore.Video.Media.DURATION + " > " + 1000;
            final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            Cursor cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,
                    selection, new String[]{bucketName}, orderBy);
            cursorData = new ArrayList<>();
            cursorData.addAll(Utility.extractMediaList(cursor, MediaType.VIDEO));
            // A new adapter is built per query instead of updating the old one, so it always wraps
            // the fresh cursorData.
            mAdapter = new ImageAdapter(this, cursorData, screenWidth, screenHeight);
            mGridView.setAdapter(mAdapter);
            cursor.close();
        } catch (Exception pE) {
            pE.printStackTrace();
        }

    }

    private void viewInitialisation() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        topToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        topToolBar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        text_no_videos_available = (TextView) findViewById(R.id.text_no_videos_available);
        // Stays visible until getVideoList finds at least one album.
        text_no_videos_available.setVisibility(View.VISIBLE);
        countInfo = getResources().getString(R.string.selected_videos_count);
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setOnItemClickListener(this);
        mGridView.setFastScrollAlwaysVisible(false);
        albumList = new ArrayList<>();
        // Must exist before onResume, whose getVideoList calls notifyDataSetChanged on it.
        spinnerAdapter = new CustomSpinnerAdapter(this, albumList);
        // Uses the action bar's themed context so the spinner is styled like the toolbar.
        Spinner spinner = new Spinner(getSupportActionBar().getThemedContext());
        spinner.setAdapter(spinnerAdapter);
        // Index 0 places the spinner before the toolbar's other children.
        topToolBar.addView(spinner, 0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position 0 is the "All" entry
                if (position == 0) {
                    getAllVideos();
                } else {
                    // Valid because the spinner adapter is built over albumList itself, so
                    // positions line up.
                    initVideoImages(albumList.get(position).getBucketName());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        connectionDetector = new ConnectionDetector(VideoGalleryActivity.this);
        // Checked once at creation: if offline then, no ad is shown for this activity's lifetime.
        hasInternet = connectionDetector.isConnectingToInternet();
        if (hasInternet) {
            displayAd();
        }


    }

    /**
     * Lists every video longer than 1000 ms, newest first, with no bucket filter. It uses a
     * narrower projection and Utility.extractAllMediaList. Unlike initVideoImages it has no try
     * block.
     */
    public void getAllVideos() {
        String selection = MediaStore.Video.Media.DURATION + " > " + 1000;
        String[] projection = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Media.DATE_TAKEN, MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DURATION};
        final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final Cursor cursor = getContentResolver().query(videoUri, projection,
                selection, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

        cursorData = new ArrayList<>();
        cursorData.addAll(Utility.extractAllMediaList(cursor, MediaType.VIDEO));
        mAdapter = new ImageAdapter(this, cursorData, screenWidth, screenHeight);
        mGridView.setAdapter(mAdapter);

        cursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sample, menu);
        return true;
    }

    /**
     * Builds a selection covering the whole clip: start 0, and end and total both equal the parsed
     * duration in ms. For "12345" the result is start 0, end 12345. A non-numeric duration leaves
     * both at 0.
     */
    public VideoDetiles getVideoDetiles(MediaObject mediaObject) {
        VideoDetiles videoDetiles = new VideoDetiles();

        videoDetiles.setVideoPath(mediaObject.getPath());
        videoDetiles.setStartTime(0);
        int duration = 0;
        try {
            duration = Integer.parseInt(mediaObject.getDuration());
        } catch (NumberFormatException pE) {
            pE.printStackTrace();
        }
        videoDetiles.setTimeDuration(duration);
        videoDetiles.setEndTime(duration);


        return videoDetiles;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // cursorData stays null until a spinner selection has run a query.
        if (cursorData != null) {
            MediaObject mediaObject = cursorData.get(position);
            try {
                // opening the file checks that the video is readable
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                // release sits in finally so the native retriever is freed even when setDataSource
                // throws. That throw reaches the outer catch and shows the dialog.
                try {
                    metaRetriever.setDataSource(mediaObject.getPath());
                } finally {
                    metaRetriever.release();
                }
                int duration = 0;
                try {
                    // A non-numeric duration stays 0 and is rejected by the check below.
                    duration = Integer.parseInt(mediaObject.getDuration());
                } catch (NumberFormatException pE) {
                }
                // Strictly greater: a clip of exactly 5000 ms is rejected. Clips between 1000 and
                // 5000 ms show in the grid but land on the toast.
                if (duration > 5000) {
                    VideoDetiles videoDetiles = getVideoDetiles(mediaObject);
                    Log.e("details of video...", "  " + videoDetiles);
                    Intent mIntent = new Intent(this, TrimActivity.class);
                    // The clip details go to TrimActivity under the key "detail".
                    mIntent.putExtra("detail", videoDetiles);
                    startActivity(mIntent);

                } else {
                    Toast.makeText(getApplicationContext(), "VideoDuration Must Be More Than 5Sec", Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {
                // Not cancelable, so OK is the only way out; pressing it refreshes the grid.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage("Please select another video")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                AlertDialog alert = alertDialog.create();
                // The positive button exists only once the dialog is shown, so its text colour is
                // set in the show listener.
                alert.setOnShowListener( new DialogInterface.OnShowListener() {


                    @Override
                    public void onShow(DialogInterface arg0) {
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                    }
                });
                alert.show();

            }

        }

    }

}
