/*
 * Lets the user mark a start and an end in a video with two seek bars, then writes that span as a
 * slowed-down MP4. The VideoDetiles passed in under "detail" holds the path, duration and both
 * times; the seek listener updates it and showTimes echoes it. Saving checks the span, makes the
 * output folder, renders with mp4parser, registers the file with the media scanner and opens
 * ShareActivity on it. Rendering keeps only the video track and starts it at a key frame so the
 * clip can decode.
 */
package com.midevex.slowmotionvideomaker.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.coremedia.iso.boxes.CompositionTimeToSample;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.WrappingTrack;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.midevex.slowmotionvideomaker.Customgallery.Utility;
import com.midevex.slowmotionvideomaker.Customgallery.VideoDetiles;
import com.midevex.slowmotionvideomaker.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrimActivity extends AppCompatActivity {
    /**
     * Each kept sample plays this many times as long, so 2 halves the speed; durations,
     * composition offsets and the track duration are all scaled by it.
     */
    private static final int SLOW_MOTION_FACTOR = 2;
    private VideoDetiles videoDetiles;
    private TextView startText, endText;

    /**
     * The folder the rendered videos are written to, which RecentWorksActivity lists.
     */
    public static String getOutputFolder(Context context) {
        // Built from the app_name string, so this class and RecentWorksActivity agree on the
        // folder as long as both call here.
        return Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);
        // Requires the "detail" extra; every later step reads or writes this object.
        videoDetiles = (VideoDetiles) getIntent().getSerializableExtra("detail");
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(videoDetiles.getVideoPath());
        videoView.start();
        startText = (TextView) findViewById(R.id.text_start);
        endText = (TextView) findViewById(R.id.text_end);
        showTimes();

        // One listener serves both bars and tells them apart by view id; any bar other than
        // seekbar_start sets the end time.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar position onto the video's duration as a time in milliseconds.
                int time = Utility.progressToTimer(progress, videoDetiles.getTimeDuration());
                if (seekBar.getId() == R.id.seekbar_start) {
                    videoDetiles.setStartTime(time);
                } else {
                    videoDetiles.setEndTime(time);
                }
                showTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        ((SeekBar) findViewById(R.id.seekbar_start)).setOnSeekBarChangeListener(seekListener);
        ((SeekBar) findViewById(R.id.seekbar_end)).setOnSeekBarChangeListener(seekListener);

        ((Button) findViewById(R.id.button_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSlowMotionVideo();
            }
        });
    }

    private void showTimes() {
        startText.setText(Utility.milliSecondsToTimer(videoDetiles.getStartTime()));
        endText.setText(Utility.milliSecondsToTimer(videoDetiles.getEndTime()));
    }

    private void saveSlowMotionVideo() {
        // Equal times are refused as well, since that span has no length.
        if (videoDetiles.getEndTime() <= videoDetiles.getStartTime()) {
            Toast.makeText(this, "End Must Be After Start", Toast.LENGTH_SHORT).show();
            return;
        }
        String folder = getOutputFolder(this);
        if (!Utility.checkIfFolderExists(folder)) {
            Utility.createFolder(folder);
        }
        // The file name comes from Utility's current date-and-time string.
        String outputPath = folder + "/" + Utility.getDateAndTime() + ".mp4";
        try {
            // Any failure in render, including its format checks, ends the save with a toast, and
            // no scan or share follows.
            render(outputPath);
        } catch (Exception e) {
            Toast.makeText(this, Utility.getExceptionMessageHistory(e), Toast.LENGTH_LONG).show();
            return;
        }
        // Scanning adds the file to the media store, which is where RecentWorksActivity finds it.
        MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, null);
        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("output_video", outputPath);
        startActivity(shareIntent);
    }

    /**
     * Writes the video track from the key frame at or before the start time up to the end time,
     * each sample shown SLOW_MOTION_FACTOR times as long. Sound is left out.
     */
    private void render(String outputPath) throws IOException {
        String path = videoDetiles.getVideoPath();
        // mp4parser takes any file for boxes and can read on past its end: only MP4 files go on
        byte[] header = new byte[8];
        try (FileInputStream in = new FileInputStream(path)) {
            // Bytes 4 to 7 of an MP4 hold the ftyp box type; a shorter read or another type is
            // refused before mp4parser opens the file.
            if (in.read(header) < 8 || !"ftyp".equals(new String(header, 4, 4, "US-ASCII"))) {
                throw new IOException("Not an MP4 file: " + path);
            }
        }
        Track videoTrack = null;
        // If there are several video tracks, the last one is kept.
        for (Track track : MovieCreator.build(path).getTracks()) {
            if ("vide".equals(track.getHandler())) {
                videoTrack = track;
            }
        }
        if (videoTrack == null) {
            throw new IOException("No video track in " + path);
        }
        // Sample durations count in timescale units per second, so time*1000 compared with
        // ms*timescale keeps the test in whole numbers.
        long timescale = videoTrack.getTrackMetaData().getTimescale();
        long[] durations = videoTrack.getSampleDurations();
        long time = 0, startSample = 0, endSample = 0;
        // Example: timescale 30000, every sample 1001 long, start 500 ms, end 1000 ms. Sample i
        // qualifies as the start while 1001*i*1000 <= 15,000,000, giving startSample 14. The end
        // test holds while 1001*i < 30000, so endSample is 29+1 = 30.
        for (int i = 0; i < durations.length; i++) {
            // startSample ends as the last sample that begins at or before the start time;
            // endSample is one past the last sample that begins before the end time.
            if (time * 1000 <= videoDetiles.getStartTime() * timescale) startSample = i;
            if (time * 1000 < videoDetiles.getEndTime() * timescale) endSample = i + 1;
            time += durations[i];
        }
        long keyFrame = 0;
        // sync samples are numbered from 1; a track without the list has only sync samples
        long[] syncSamples = videoTrack.getSyncSamples();
        for (int i = 0; syncSamples != null && i < syncSamples.length; i++) {
            // Keeps the last sync sample at or before startSample, made 0-based; for example, sync
            // samples 1, 31 and 61 with startSample 14 give keyFrame 0.
            if (syncSamples[i] - 1 <= startSample) keyFrame = syncSamples[i] - 1;
        }
        // The span grows backward to that key frame, so the clip's first sample can decode alone.
        if (syncSamples != null) startSample = keyFrame;

        Movie slowMotion = new Movie();
        // CroppedTrack keeps samples from startSample up to endSample, and the anonymous
        // WrappingTrack stretches their timing.
        slowMotion.addTrack(new WrappingTrack(new CroppedTrack(videoTrack, startSample, endSample)) {
            @Override
            public long[] getSampleDurations() {
                // Cloned so the wrapped track's own array is not scaled in place; a sample of 1001
                // becomes 2002.
                long[] slowed = super.getSampleDurations().clone();
                for (int i = 0; i < slowed.length; i++) slowed[i] *= SLOW_MOTION_FACTOR;
                return slowed;
            }

            @Override
            public List<CompositionTimeToSample.Entry> getCompositionTimeEntries() {
                // presentation times follow the slowed decode times, or B-frames collide;
                // a track without B-frames has no offsets
                List<CompositionTimeToSample.Entry> entries = super.getCompositionTimeEntries();
                if (entries == null) return null;
                List<CompositionTimeToSample.Entry> slowed = new ArrayList<>();
                for (CompositionTimeToSample.Entry entry : entries) {
                    slowed.add(new CompositionTimeToSample.Entry(entry.getCount(), entry.getOffset() * SLOW_MOTION_FACTOR));
                }
                return slowed;
            }

            @Override
            public long getDuration() {
                // Kept in step with the doubled sample durations, so the track length in the
                // header matches its samples.
                return super.getDuration() * SLOW_MOTION_FACTOR;
            }
        });
        // Builds the box tree for the one-track movie, then writes it through the file's channel;
        // a write error reaches the catch in saveSlowMotionVideo.
        Container container = new DefaultMp4Builder().build(slowMotion);
        FileOutputStream outputStream = new FileOutputStream(outputPath);
        container.writeContainer(outputStream.getChannel());
        outputStream.close();
    }
}
