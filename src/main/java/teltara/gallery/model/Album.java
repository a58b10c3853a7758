/*
 * Holds one album's fields, with several getters that return the same field under other names and
 * with identity given by the bucket id alone.
 */
package teltara.gallery.model;

import java.util.ArrayList;

/**
 * One media folder (a MediaStore bucket). AlbumFragment fills it and AlbumAdapter reads it under
 * other names, each name pair being one field: bucketName = getAlbumName = getName, bucketId =
 * getAlbumId, itemCount = getPhotoCount, mediaList = getData, mediaType = getType, coverPath =
 * getPath. Two albums are equal when their bucket ids are equal, so the image and video items of
 * one bucket join one album.
 */
public class Album {
    /**
     * Read by getBucketName, getAlbumName and getName alike, so one setBucketName changes all
     * three.
     */
    private String bucketName;
    private String bucketId;
    /**
     * Set on its own through setItemCount and never recomputed from mediaList.
     */
    private int itemCount;
    private ArrayList<MediaItem> mediaList;
    private String mediaType;
    private String coverPath;
    private String date;
    private int viewType;
    private int orientation;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getAlbumName() {
        return bucketName;
    }

    public String getName() {
        return bucketName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getAlbumId() {
        return bucketId;
    }

    public int getPhotoCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public ArrayList<MediaItem> getMediaList() {
        // The stored list itself is returned, so a caller that changes it changes the album.
        return mediaList;
    }

    public void setMediaList(ArrayList<MediaItem> mediaList) {
        this.mediaList = mediaList;
    }

    public ArrayList<MediaItem> getData() {
        return mediaList;
    }

    public String getType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /** A media file of the folder, or the folder itself when it is empty. */
    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPath() {
        return coverPath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Only bucketId is compared: an album with other names, counts or lists still equals one of
     * the same bucket, and two albums with null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Album)) {
            return false;
        }
        String other = ((Album) o).bucketId;
        return bucketId == null ? other == null : bucketId.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes only bucketId, matching equals, so albums of one bucket fall together in hash
        // sets and maps; a null id hashes to 0.
        return bucketId == null ? 0 : bucketId.hashCode();
    }
}
