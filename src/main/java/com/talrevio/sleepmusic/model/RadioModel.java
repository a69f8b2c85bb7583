/*
 * Holds one catalog entry parsed from JSON, with art and audio paths prefixed by the server
 * address, plus a mutable favorite flag that RadioRepository fills from preferences. Offline
 * status follows from the url scheme, and only podcasts count as downloadable.
 */
package com.talrevio.sleepmusic.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioModel {
    private final long id;
    private final String name;
    private final String tags;
    private final String artWork;
    private final String url;
    private final long duration;
    private final boolean podCast;
    private boolean favorite;

    /** An entry of res/raw/radios.json, its paths joined to the server's address. */
    public RadioModel(JSONObject item, String server) throws JSONException {
        id = item.getLong("id");
        name = item.getString("name");
        tags = item.getString("tags");
        artWork = server + item.getString("art");
        url = server + item.getString("url");
        // Missing duration or podcast keys default to 0 and false; a missing id, name, tags, art
        // or url throws JSONException.
        duration = item.optLong("duration");
        podCast = item.optBoolean("podcast");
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
        // Both http and https urls start with "http", so only other schemes or plain paths count
        // as offline.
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
