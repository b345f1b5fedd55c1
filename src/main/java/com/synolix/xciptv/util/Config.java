package com.synolix.xciptv.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * App-wide settings and the state that the screens, the player and the scheduled job share.
 */
public class Config {

    // The app's package: preferences file name and /data/data/<packageName>/epg.xml.
    public static String packageName = "com.play.infinity";
    // The saved account that the screens and the job read.
    public static int activeAccountId = 1;
    // The one lock: 1 while a content download runs, screens and the scheduled job alike.
    public static int processRunning = 0;
    // Where the panel's ApiIPTV.php is served; a setting that points at the panel.
    public static String apiBaseUrl = System.getProperty("xciptv.panel", "http://localhost:8080/");
    public static String appKey = "iptv";
    public static String CAT_NAME = "";
    // TV, FAV, VOD, SERIES, RADIO or CATCHUP.
    public static String STREAM_TYPE = "TV";
    // EXO or IJK.
    public static String PLAYER_TYPE = "EXO";
    public static int RESIZE_MODE = 0;
    public static String PARENTAL_LOCK = "locked";
    public static String APP_NAME = "IPTV client";
    // "no" fetches announcements and messages.
    public static String ANNOUNCEMENT_FLAG = "no";
    public static String USER_AGENT = "IPTV";
    // "no" runs the category-filter download.
    public static String skipCategoryFilter = "no";

    public static int hoursBetween(Date date1, Date date2) {
        return (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60));
    }

    // The panel's short EPG sends titles Base64-encoded.
    public static String decodeTitle(String title) {
        try {
            return new String(Base64.decode(title, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return title;
        }
    }
}
