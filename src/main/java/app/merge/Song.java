/*
 * Describes one audio file: its names, artist, album art URI, extension, duration, ids and
 * category flags. The merge adapters read its title, artist, extension and album URI.
 */
package app.merge;

/**
 * Plain holder filled through setters. Every field is a String, including duration and the is*
 * flags, and all start as null. Serializable, so a list of songs can ride in an Intent.
 */
public class Song implements java.io.Serializable {
    private String albumId;
    private String albumUri;

    private String artist;
    private String displayName;

    /**
     * Kept as text, so this class enforces no unit or number format for it.
     */
    private String duration;
    private String fileName;
    /**
     * Read through getFileExt. The merge list accepts a song only when this equals mp3 ignoring
     * case, so the value must be stored without a leading dot.
     */
    private String fileext;
    /**
     * These four flags, like albumId and mediaId, have setters but no getters, so nothing can read
     * them back through this class.
     */
    private String isalarm;
    private String ismusic;
    private String isnotification;
    /**
     * Field behind setIsPodcast.
     */
    private String ispodocast;
    private String isringtone;
    private String mediaId;
    private String titleName;

    public String getAlbumId() {
        return this.albumId;
    }

    /**
     * A String handed straight to Glide's load by both merge adapters.
     */
    public String getAlbumUri() {
        return this.albumUri;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileExt() {
        return this.fileext;
    }

    public String getTitleName() {
        return this.titleName;
    }

    public void setAlbumId(String str) {
        this.albumId = str;
    }

    public void setAlbumUri(String str) {
        this.albumUri = str;
    }

    public void setArtist(String str) {
        this.artist = str;
    }

    public void setDisplayName(String str) {
        this.displayName = str;
    }

    public void setDuration(String str) {
        this.duration = str;
    }

    public void setFileName(String str) {
        this.fileName = str;
    }

    public void setFileExt(String str) {
        this.fileext = str;
    }

    public void setIsAlarm(String str) {
        this.isalarm = str;
    }

    public void setIsMusic(String str) {
        this.ismusic = str;
    }

    public void setIsNotification(String str) {
        this.isnotification = str;
    }

    public void setIsPodcast(String str) {
        this.ispodocast = str;
    }

    public void setIsRingtone(String str) {
        this.isringtone = str;
    }

    public void setMediaId(String str) {
        this.mediaId = str;
    }

    public void setTitleName(String str) {
        this.titleName = str;
    }
}
