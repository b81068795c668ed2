/*
 * One media item from the device gallery: id, file path, a timestamp in milliseconds, a duration
 * string and a MediaType. ImageAdapter reads mediaType directly, and the path through getPath, to
 * decide what to show and where to load the thumbnail from.
 */
package com.midevex.slowmotionvideomaker.Customgallery;

import android.net.Uri;

public class MediaObject {
    private int id;
    /**
     * Boxed so the getter returns a Long, but both constructor and setter take a primitive long,
     * so it is never null after construction.
     */
    private Long mediaTakenDateMillis;
    public MediaType mediaType;
    private String path;
    /**
     * Public and string-typed. ImageAdapter parses it with Integer.parseInt, so it must hold an
     * integer in milliseconds or be null.
     */
    public String duration;

    public MediaObject(int id, String path, long mediaTakenDateMillis, String duration, MediaType mediaType) {
        this.id = id;
        this.path = path;
        this.mediaTakenDateMillis = mediaTakenDateMillis;
        this.duration = duration;
        this.mediaType = mediaType;
    }

    public String getDuration() {
        return this.duration;
    }

    public int getId() {
        return this.id;
    }

    public Long getMediaTakenDateMillis() {
        return this.mediaTakenDateMillis;
    }

    public Uri getMediaUri() {
        return Uri.parse(this.path);
    }

    public String getPath() {
        return this.path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaTakenDateMillis(long mediaTakenDateMillis) {
        this.mediaTakenDateMillis = mediaTakenDateMillis;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
