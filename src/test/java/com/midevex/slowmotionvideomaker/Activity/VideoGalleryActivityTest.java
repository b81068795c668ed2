/*
 * Drives VideoGalleryActivity against MediaStoreStandIn, which is registered fresh before each
 * test under the media authority, so the gallery's queries read rows the test inserts. The tests
 * check the album spinner in the toolbar, the grid's filtering and duration labels, what a tap
 * starts or refuses, and the empty-state and banner layout. After setup, and after any action that
 * changes state, the main looper is idled so posted work has run before the asserts.
 */
package com.midevex.slowmotionvideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.midevex.slowmotionvideomaker.Customgallery.GalleryPhotoAlbum;
import com.midevex.slowmotionvideomaker.Customgallery.MediaObject;
import com.midevex.slowmotionvideomaker.Customgallery.VideoDetiles;
import com.midevex.slowmotionvideomaker.MediaStoreStandIn;
import com.midevex.slowmotionvideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryActivityTest {
    private MediaStoreStandIn mediaStore;

    @Before
    public void setUp() {
        // A new provider, with a new in-memory table, is created for each test, so every test
        // starts with no videos.
        mediaStore = MediaStoreStandIn.register();
    }

    private VideoGalleryActivity gallery() {
        VideoGalleryActivity gallery = Robolectric.setupActivity(VideoGalleryActivity.class);
        // Runs what the activity posted to the main looper during setup, so the asserts see the
        // filled spinner and grid.
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    /**
     * Four videos in two buckets, with date-taken values 300, 200, 250 and 100 and durations of
     * 8000, 3000, 900 and 12000 ms.
     */
    private void addVideos() {
        mediaStore.addVideo("/sdcard/DCIM/Camera/long.mp4", "Camera", 300, 8000);
        mediaStore.addVideo("/sdcard/DCIM/Camera/short.mp4", "Camera", 200, 3000);
        mediaStore.addVideo("/sdcard/DCIM/Camera/blink.mp4", "Camera", 250, 900);
        mediaStore.addVideo("/sdcard/WhatsApp/Video/chat.mp4", "WhatsApp Video", 100, 12000);
    }

    private static List<String> gridPaths(GridView grid) {
        List<String> paths = new ArrayList<>();
        // Reads the paths from the adapter rather than from child views, so items not laid out on
        // screen are counted too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) paths.add(((MediaObject) grid.getAdapter().getItem(i)).getPath());
        return paths;
    }

    private static void tap(GridView grid, int position) {
        // Passes no view and id 0, so the test relies on the gallery acting on the position alone.
        grid.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void spinnerListsAllThenAlbumsAndTheGridShowsVideosOverOneSecond() {
        addVideos();
        VideoGalleryActivity gallery = gallery();
        // The spinner is the toolbar's first child; its adapter lists All first, then one entry
        // per bucket, three in all here.
        Adapter albums = ((Spinner) ((ViewGroup) gallery.findViewById(R.id.toolbar)).getChildAt(0)).getAdapter();
        assertEquals(3, albums.getCount());
        assertEquals("All", ((GalleryPhotoAlbum) albums.getItem(0)).getBucketName());
        assertEquals("Camera", ((GalleryPhotoAlbum) albums.getItem(1)).getBucketName());
        assertEquals("WhatsApp Video", ((GalleryPhotoAlbum) albums.getItem(2)).getBucketName());

        GridView grid = gallery.findViewById(R.id.gridView);
        // Newest date taken comes first (300, 200, 100). blink.mp4, at 900 ms, is left out for
        // being one second or shorter, while short.mp4, at 3000 ms, still shows.
        assertEquals(List.of("/sdcard/DCIM/Camera/long.mp4", "/sdcard/DCIM/Camera/short.mp4", "/sdcard/WhatsApp/Video/chat.mp4"), gridPaths(grid));
        View cell = grid.getAdapter().getView(0, null, grid);
        // 8000 ms is shown in minutes and seconds, as 0:08.
        assertEquals("0:08", ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());
        assertEquals(View.GONE, gallery.findViewById(R.id.text_no_videos_available).getVisibility());
    }

    @Test
    public void choosingAnAlbumShowsItsVideos() {
        addVideos();
        VideoGalleryActivity gallery = gallery();
        ((Spinner) ((ViewGroup) gallery.findViewById(R.id.toolbar)).getChildAt(0)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("/sdcard/WhatsApp/Video/chat.mp4"), gridPaths(gallery.findViewById(R.id.gridView)));
    }

    @Test
    public void tapOpensTrimForLongVideosAndRefusesShortOrUnreadableOnes() {
        addVideos();
        // Makes the metadata retriever throw for chat.mp4, the only video the gallery should
        // report as unreadable.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/WhatsApp/Video/chat.mp4"), new IllegalArgumentException());
        VideoGalleryActivity gallery = gallery();
        GridView grid = gallery.findViewById(R.id.gridView);

        // Position 0 is long.mp4; its detail extra spans the whole 8000 ms clip, starting from 0.
        tap(grid, 0);
        Intent trim = shadowOf(gallery).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
        VideoDetiles detiles = (VideoDetiles) trim.getSerializableExtra("detail");
        assertEquals("/sdcard/DCIM/Camera/long.mp4", detiles.getVideoPath());
        assertEquals(0, detiles.getStartTime());
        assertEquals(8000, detiles.getEndTime());
        assertEquals(8000, detiles.getTimeDuration());

        tap(grid, 1);
        // short.mp4, at 3000 ms, is under the five-second minimum that the toast states.
        assertEquals("VideoDuration Must Be More Than 5Sec", ShadowToast.getTextOfLatestToast());
        // Position 2 is chat.mp4; its 12000 ms would pass, so the dialog comes from the retriever
        // failure.
        tap(grid, 2);
        assertEquals("Please select another video", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // getNextStartedActivity consumed the first tap's intent, so null shows that the later
        // taps started nothing.
        assertEquals(null, shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void noVideoShowsTheTextAndOnlineTheBannerStandInLeavesTheGridRoomForItsCells() {
        // Kept as a controller so that the same activity can be paused and resumed after videos
        // are added.
        ActivityController<VideoGalleryActivity> controller = Robolectric.buildActivity(VideoGalleryActivity.class).setup();
        VideoGalleryActivity gallery = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.text_no_videos_available).getVisibility());
        assertTrue(((ViewGroup) gallery.findViewById(R.id.banner_gallery)).getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.banner_layout).getVisibility());

        addVideos();
        // The three videos over one second appear only if the activity queries again on resume.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        GridView grid = gallery.findViewById(R.id.gridView);
        // A positive height and three laid-out cells show that the visible banner leaves the grid
        // room for its children.
        assertTrue(grid.getHeight() > 0);
        assertEquals(3, grid.getChildCount());
    }
}
