/*
 * Robolectric tests of RecentWorksActivity's grid, run against media rows added through
 * MediaStoreStandIn. Only files under TrimActivity's output folder may appear, and a tap must send
 * that file's path to ShareActivity. A row without a duration must show empty grid text, and an
 * empty result must show the no-videos text.
 */
package com.midevex.slowmotionvideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.midevex.slowmotionvideomaker.MediaStoreStandIn;
import com.midevex.slowmotionvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecentWorksActivityTest {

    @Test
    public void gridShowsOnlyTheMadeVideosAndATapOpensShare() {
        String made = TrimActivity.getOutputFolder(RuntimeEnvironment.getApplication()) + "/120826_101500.mp4";
        MediaStoreStandIn mediaStore = MediaStoreStandIn.register();
        // The last argument is the duration; the camera file lies outside the output folder and
        // must be filtered out.
        mediaStore.addVideo(made, "Slow Motion Video Maker", 200, 6000);
        mediaStore.addVideo("/sdcard/DCIM/Camera/other.mp4", "Camera", 300, 8000);
        RecentWorksActivity album = Robolectric.setupActivity(RecentWorksActivity.class);

        GridView grid = album.findViewById(R.id.gridView);
        // Only the file under the output folder passes the path filter.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, album.findViewById(R.id.text_no_videos_available).getVisibility());
        // Position 0 is the only row, and its path must come back unchanged in the output_video
        // extra.
        grid.performItemClick(null, 0, 0);
        Intent share = shadowOf(album).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(made, share.getStringExtra("output_video"));
    }

    @Test
    public void aMadeVideoNotYetGivenADurationShowsWithoutOne() {
        MediaStoreStandIn.register().addVideo(TrimActivity.getOutputFolder(RuntimeEnvironment.getApplication()) + "/new.mp4", "Slow Motion Video Maker", 200, null);
        GridView grid = Robolectric.setupActivity(RecentWorksActivity.class).findViewById(R.id.gridView);
        // Idling runs layout, so the grid creates its first child view.
        ShadowLooper.idleMainLooper();
        // A null duration must give empty text instead of a formatted time.
        assertEquals("", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_text)).getText().toString());
    }

    @Test
    public void withoutMadeVideosTheTextShows() {
        MediaStoreStandIn.register().addVideo("/sdcard/DCIM/Camera/other.mp4", "Camera", 300, 8000);
        RecentWorksActivity album = Robolectric.setupActivity(RecentWorksActivity.class);
        assertEquals(0, ((GridView) album.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.text_no_videos_available).getVisibility());
    }
}
