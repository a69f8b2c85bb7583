package com.talrevio.sleepmusic.model;

public class RadioModel {
    private final long id;
    private final String name;
    private final String tags;
    private final String artWork;
    private final String url;
    private final long duration;
    private final boolean podCast;
    private boolean favorite;

    public RadioModel(long id, String name, String tags, String artWork, String url, long duration, boolean podCast) {
        this.id = id;
        this.name = name;
        this.tags = tags;
        this.artWork = artWork;
        this.url = url;
        this.duration = duration;
        this.podCast = podCast;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public String getArtWork() {
        return artWork;
    }

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPodCast() {
        return podCast;
    }

    /** Its url is a file on the device. */
    public boolean isOfflineModel() {
        return !url.startsWith("http");
    }

    public boolean isOfflineFile() {
        return isOfflineModel();
    }

    public boolean canDownload() {
        return podCast;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
