/*
 * Serializable description of one video clip: file path, start and end times, a duration, pixel
 * width and height, and a thumbnail bitmap. The class only stores and returns values and does not
 * check that start is before end or that the duration matches them.
 */
package com.midevex.slowmotionvideomaker.Customgallery;

import android.graphics.Bitmap;

import java.io.Serializable;

public class VideoDetiles implements Serializable {
    int startTime;
    int endTime;
    String VideoPath;
    /**
     * Transient, because Bitmap is not Serializable. After a serialized copy is read back this
     * field is null, so the thumbnail must be rebuilt or passed separately.
     */
    transient Bitmap bitmap;
    int timeDuration;
    int videoWidth;
    int videoHieght;

    /**
     * The no-argument constructor leaves every int at 0 and the path and bitmap null until the
     * setters run.
     */
    public VideoDetiles() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getTimeDuration() {
        return timeDuration;
    }

    public int getVideoHieght() {
        return videoHieght;
    }

    public String getVideoPath() {
        return VideoPath;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTimeDuration(int timeDuration) {
        this.timeDuration = timeDuration;
    }

    public void setVideoHieght(int videoHieght) {
        this.videoHieght = videoHieght;
    }

    /**
     * The field is named VideoPath with a capital V, so no this prefix is needed; it is the same
     * field that getVideoPath returns.
     */
    public void setVideoPath(String videoPath) {
        VideoPath = videoPath;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * Prints the bitmap through its default toString, which shows only an object identity and not
     * the image contents.
     */
    @Override
    public String toString() {
        return "VideoDetiles{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", VideoPath='" + VideoPath + '\'' +
                ", bitmap=" + bitmap +
                ", timeDuration=" + timeDuration +
                ", videoWidth=" + videoWidth +
                ", videoHieght=" + videoHieght +
                '}';
    }
}
