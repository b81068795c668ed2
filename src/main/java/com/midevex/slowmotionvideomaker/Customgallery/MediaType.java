/*
 * Kind of media item; ImageAdapter treats only PHOTO specially.
 */
package com.midevex.slowmotionvideomaker.Customgallery;

public enum MediaType {
    VIDEO, PHOTO, AUDIO;
}
