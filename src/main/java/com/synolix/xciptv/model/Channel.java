/*
 * Wraps one channel JSONObject and reads each field on demand with optString. Every getter
 * therefore returns a String, and a missing key gives an empty string. Nothing is copied or parsed
 * at construction, so later changes to the wrapped object show through the getters.
 */
package com.synolix.xciptv.model;

import org.json.JSONObject;

/**
 * A live channel as the panel sends it; the getters read its fields.
 */
public class Channel {

    private final JSONObject data;

    /**
     * The argument is not checked: a null here makes every getter throw NullPointerException.
     */
    public Channel(JSONObject data) {
        this.data = data;
    }

    public String getNum() {
        return data.optString("num");
    }

    public String getName() {
        return data.optString("name");
    }

    public String getStreamType() {
        return data.optString("stream_type");
    }

    public String getStreamId() {
        return data.optString("stream_id");
    }

    public String getStreamIcon() {
        return data.optString("stream_icon");
    }

    public String getEpgChannelId() {
        return data.optString("epg_channel_id");
    }

    public String getAdded() {
        return data.optString("added");
    }

    public String getCategoryId() {
        return data.optString("category_id");
    }

    public String getCustomSid() {
        return data.optString("custom_sid");
    }

    public String getTvArchive() {
        return data.optString("tv_archive");
    }

    public String getDirectSource() {
        return data.optString("direct_source");
    }

    public String getTvArchiveDuration() {
        return data.optString("tv_archive_duration");
    }
}
