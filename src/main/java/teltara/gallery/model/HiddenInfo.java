/*
 * Holds one hidden file's fields. Several setters write the same field under different names.
 * Identity rests on the file name alone, and most fields have a setter but no getter here.
 */
package teltara.gallery.model;

/**
 * The stored record of one hidden file, kept as JSON in the hidden list. The file name is written
 * by setName and setFileName (one field); the original path by setPath and setOriginalPath and
 * read by getOriginalPath (one field); the media type by setMediaType and setType (one field).
 * Two records are equal when their file names are equal, which is how the unhide code finds the
 * record of a hidden file.
 */
public class HiddenInfo {
    /**
     * The only field that equals and hashCode use.
     */
    private String fileName;
    private String originalPath;
    private String mediaType;
    private String status;
    private int selected;
    private String dateModified;
    private String dateTaken;
    private long duration;
    private String bucketId;
    private String bucketName;
    private String resolution;
    private int orientation;
    /**
     * Boxed, so an unset size stays null rather than 0.
     */
    private Long size;
    private String extra;
    private String description;

    /**
     * Writes the same field as setFileName; the last call wins.
     */
    public void setName(String name) {
        this.fileName = name;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Writes the same field as setOriginalPath, which getOriginalPath returns.
     */
    public void setPath(String path) {
        this.originalPath = path;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Writes the same field as setMediaType.
     */
    public void setType(String type) {
        this.mediaType = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getDateModified() {
        return dateModified;
    }

    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setDateTaken(Long dateTaken) {
        // The number is kept as its decimal text, so 42L is stored as "42"; a null Long becomes
        // the text "null".
        this.dateTaken = String.valueOf(dateTaken);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Records with the same file name are equal even when their paths, types or dates differ; two
     * records with null names are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HiddenInfo)) {
            return false;
        }
        String other = ((HiddenInfo) o).fileName;
        return fileName == null ? other == null : fileName.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes only fileName, matching equals; a null name hashes to 0.
        return fileName == null ? 0 : fileName.hashCode();
    }
}
