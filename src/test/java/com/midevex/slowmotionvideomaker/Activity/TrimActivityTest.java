/*
 * Drives TrimActivity under Robolectric through its save button. Each test copies or writes a file
 * into the cache dir, passes it in a VideoDetiles extra, sets the two seek bars and clicks save.
 * It then checks what the activity started, wrote or toasted. The success case reopens the output
 * with mp4parser and checks the video track's length, its frame count, and that every frame keeps
 * a distinct presentation time.
 */
package com.midevex.slowmotionvideomaker.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;

import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.midevex.slowmotionvideomaker.Customgallery.VideoDetiles;
import com.midevex.slowmotionvideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fixes duration and end time at 6000 ms, so seek-bar progress maps onto a six-second clip;
     * setup() runs the lifecycle first, so the seek bars and save button are inflated before they
     * are set and clicked.
     */
    private TrimActivity trim(File video, int startProgress, int endProgress) {
        VideoDetiles detiles = new VideoDetiles();
        detiles.setVideoPath(video.getPath());
        detiles.setTimeDuration(6000);
        detiles.setEndTime(6000);
        Intent intent = new Intent(app, TrimActivity.class).putExtra("detail", detiles);
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, intent).setup().get();
        ((SeekBar) trim.findViewById(R.id.seekbar_start)).setProgress(startProgress);
        ((SeekBar) trim.findViewById(R.id.seekbar_end)).setProgress(endProgress);
        trim.findViewById(R.id.button_save).performClick();
        return trim;
    }

    /**
     * Files.copy throws if the target already exists, so a test calls this once per file.
     */
    private File promoVideo() throws Exception {
        File video = new File(app.getCacheDir(), "promo.mp4");
        try (InputStream in = app.getResources().openRawResource(R.raw.promo_video)) {
            Files.copy(in, video.toPath());
        }
        return video;
    }

    @Test
    public void saveRendersTheChosenPartInSlowMotionAndOpensShare() throws Exception {
        // By the conversion UtilityTest checks, 17 of 6000 ms gives 1000 ms and 67 gives 4020 ms
        // kept as 4000 ms, so the 6.0 s asserted below is that 3 s part stretched twofold.
        TrimActivity trim = trim(promoVideo(), 17, 67);
        Intent share = shadowOf(trim).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String output = share.getStringExtra("output_video");
        // The share intent carries the output path, which must sit directly in the activity's
        // output folder.
        assertEquals(TrimActivity.getOutputFolder(app), new File(output).getParent());

        Track video = MovieCreator.build(output).getTracks().get(0);
        assertEquals("vide", video.getHandler());
        // Track duration is in timescale units, so dividing by the timescale gives seconds,
        // checked to within 0.01 s.
        assertEquals(6.0, video.getDuration() / (double) video.getTrackMetaData().getTimescale(), 0.01);
        assertEquals(30, video.getSamples().size());

        // with B-frames, each frame's presentation time (decode time plus offset) must stay its own
        Set<Long> presentationTimes = new HashSet<>();
        long decodeTime = 0;
        int sample = 0;
        // Decode time is the running sum of sample durations, and each entry's offset applies to
        // its next count samples; 30 distinct sums for 30 samples means no two frames collide.
        for (CompositionTimeToSample.Entry entry : video.getCompositionTimeEntries()) {
            for (int i = 0; i < entry.getCount(); i++, sample++) {
                presentationTimes.add(decodeTime + entry.getOffset());
                decodeTime += video.getSampleDurations()[sample];
            }
        }
        assertEquals(30, presentationTimes.size());
    }

    @Test
    public void endBeforeStartIsRefusedAndWritesNothing() throws Exception {
        // Swapped bars: nothing is started and the output folder is never created, so the refusal
        // comes before any file work.
        TrimActivity trim = trim(promoVideo(), 67, 17);
        assertNull(shadowOf(trim).getNextStartedActivity());
        assertFalse(new File(TrimActivity.getOutputFolder(app)).exists());
    }

    @Test
    public void unreadableFileShowsTheMessageAndStartsNothing() throws Exception {
        File notVideo = new File(app.getCacheDir(), "notes.mp4");
        Files.write(notVideo.toPath(), "not a video".getBytes());
        // 0 to 100 is a valid range, so the refusal comes from the file's content, reported in a
        // toast naming the path.
        TrimActivity trim = trim(notVideo, 0, 100);
        assertNull(shadowOf(trim).getNextStartedActivity());
        assertEquals("Not an MP4 file: " + notVideo.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
