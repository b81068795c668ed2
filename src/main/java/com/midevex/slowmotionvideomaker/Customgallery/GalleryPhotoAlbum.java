/*
 * Plain holder for one media folder (bucket): its id, display name, a data string, a date string
 * and an item count. CustomSpinnerAdapter reads only the bucket name, which it shows in both
 * spinner views.
 */
package com.midevex.slowmotionvideomaker.Customgallery;

public class GalleryPhotoAlbum {
    private long bucketId;

    /**
     * Stored as plain strings, with no parsing or checks on set.
     */
    private String bucketName, data, dateTaken;

    private int totalCount;

    public long getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getData() {
        return data;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
