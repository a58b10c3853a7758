/*
 * Carries one image's or video's fields for lists and screens. Some getters and setters are
 * aliases of one field. Identity is the path, so lookups, sets and maps keyed by items treat two
 * objects with one path as the same item.
 */
package teltara.gallery.model;

import java.io.Serializable;

/**
 * One image or video. Stored as JSON through Gson in the image and video lists, and sent to the
 * viewer as a Serializable extra. The media type is "0" for an image and "1" for a video; it is
 * one field, written by setMediaType and setType and read by getMediaType and getType. Two items
 * are equal when their paths are equal, so a probe that carries only a path finds its item.
 */
public class MediaItem implements Serializable {
    /**
     * The item's identity: equals, hashCode and getThumbnailPath all use it.
     */
    private String path;
    private String title;
    /**
     * Returned by getDateTaken, getDate and getTimestamp alike.
     */
    private String dateTaken;
    private String dateModified;
    private String bucketName;
    private String bucketId;
    private String status;
    private String extra;
    private String resolution;
    /**
     * Has no setter here, so a new item returns null until deserialization fills it.
     */
    private String description;
    /**
     * Display text kept apart from the numeric duration; setting one does not change the other.
     */
    private String durationText;
    /**
     * Written by both setMediaType and setType; "0" is an image and "1" a video.
     */
    private String mediaType;
    private int orientation;
    /**
     * A plain int flag with no range check; 0 by default.
     */
    private int selected;
    private int viewType;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The thumbnail is the media file itself. */
    public String getThumbnailPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    /** Same value as getDateTaken. */
    public String getDate() {
        return dateTaken;
    }

    /** Same value as getDateTaken. */
    public String getTimestamp() {
        return dateTaken;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDescription() {
        return description;
    }

    public String getDurationText() {
        return durationText;
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /** Same field as getMediaType. */
    public String getType() {
        return mediaType;
    }

    /** Same field as setMediaType. */
    public void setType(String type) {
        this.mediaType = type;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Paths are compared exactly with String.equals; every other field is ignored, and two items
     * with null paths are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaItem)) {
            return false;
        }
        String other = ((MediaItem) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes only the path, matching equals; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
