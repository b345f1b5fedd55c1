/*
 * Static helpers for the app's private data directory, timestamps and reset. Timestamps are
 * handled as yyyyMMddHHmmss strings for rounding and comparison. clearSavedSettings removes a
 * fixed list of preference keys, empties the account and channel stores, and deletes the guide
 * file at /data/data/<package>/epg.xml through deleteCorruptEpg. appendLog keeps a plain-text log
 * in the same directory and starts it over once it grows past 2048 KB.
 */
package com.synolix.xciptv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.database.ChannelDatabase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDataUtils {

    /**
     * Removes the downloaded guide file if it is present, at the same path the guide download
     * writes to. Any exception is logged rather than thrown, so callers carry on even when the
     * delete does not happen.
     */
    public static void deleteCorruptEpg() {
        try {
            File fdelete = new File("/data/data/" + Config.packageName + "/epg.xml");
            if (fdelete.exists()) {
                    Log.d("XCIPTV_TAG", "epg.xml File Exist but corrupted.....");
                    fdelete.delete();
            }
        } catch(Exception e) {
            Log.e("XCIPTV_TAG", "Exception while deleting file " + e.getMessage() );
        }
    }

    /**
     * Returns the current local time with its last four digits, the minutes and seconds, replaced
     * by zeros. A stamp ending in 143725 therefore becomes one ending in 140000, the start of that
     * hour.
     */
    public static String formatHourStamp(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String currentDateTime = sdf.format(date).toString();
        String roundOffTime = currentDateTime.substring(0,currentDateTime.length()-4) + "0000";
        return roundOffTime;
    }

    public static String currentDisplayTime(){
        // Uses a 12-hour clock with an AM/PM marker, and takes day and month names from the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM dd, hh:mm:ss a");
        Date date = new Date();
        String currentDateTime = sdf.format(date).toString();
        return currentDateTime;
    }

    //Method to compare 2 dates
    public static String compareDates(String date1, String date2) {
        // Both strings must be in yyyyMMddHHmmss form. The result is "larger" when date1 is later
        // than date2, "smaller" when it is earlier, and "d1d2" when both are the same instant.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date1_str = null, currentime_str = null;
        try {
            date1_str = dateFormat.parse(date1);
            currentime_str = dateFormat.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(date1_str.after(currentime_str)) {
            return "larger";
        } else if(date1_str.before(currentime_str)) {
            return "smaller";
        } else {
            return "d1d2";
        }
    }

    /**
     * Returns the gap from date1 to date2 in minutes, counting only the hours and minutes left
     * once whole days are removed. A 90-minute gap gives 90, while 25 hours 10 minutes splits into
     * 1 day, 1 hour and 10 minutes and returns 70.
     */
    public static int minutesBetween(Date date1,Date date2){
        int min=0;
        try {
            SimpleDateFormat dates = new SimpleDateFormat("yyyyMMddHHmmss");
            long difference = date2.getTime() - date1.getTime();
            // For a negative gap the difference is rebuilt from two fixed times parsed with the
            // same pattern. If either parse throws, the catch leaves min at 0 and that is what is
            // returned.
            if (difference<0)
            {
                Date dateMax = dates.parse("24:00");
                Date dateMin = dates.parse("00:00");
                difference=(dateMax.getTime() - date1.getTime() ) +(date2.getTime()-dateMin.getTime());
            }
            int days = (int) (difference / (1000*60*60*24));
            int hours = (int) ((difference - (1000*60*60*24*days)) / (1000*60*60));
            int mins = (int) (difference - (1000*60*60*24*days) - (1000*60*60*hours)) / (1000*60);
            min=(hours*60)+mins;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return min;
    }

    /**
     * Resets the app to a signed-out state in a set order: preference keys are removed first, then
     * the stores are emptied, then the guide file is deleted.
     */
    public static void clearSavedSettings(Context context){
        SharedPreferences prefs;
        AccountStore accountRepository;
        ChannelDatabase streamDatabase;
        AccountStore accountDatabase;
        prefs = context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
        accountRepository = new AccountStore(context);
        streamDatabase = new ChannelDatabase(context);
        new ChannelDatabase(context);
        accountDatabase = new AccountStore(context);

        // Each remove is committed on its own, so every key is written to disk synchronously
        // before the next one is handled.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("streamUrl").commit();
        editor.remove("streamFormat").commit();
        editor.remove("timezone").commit();
        editor.remove("message").commit();
        editor.remove("is_trial").commit();
        editor.remove("max_connections").commit();
        editor.remove("exp_date").commit();
        editor.remove("status_acc").commit();
        editor.remove("appname").commit();
        editor.remove("appkey").commit();
        editor.remove("customerid").commit();
        editor.remove("expire").commit();
        editor.remove("status_app").commit();
        editor.remove("support_email").commit();
        editor.remove("support_phone").commit();
        editor.remove("portal").commit();
        editor.remove("portal2").commit();
        editor.remove("portal3").commit();
        editor.remove("timeShiftHR").commit();
        editor.remove("timeShiftMin").commit();
        editor.remove("tvvodseries_dl_time").commit();
        editor.remove("epg_dl_time").commit();
        editor.remove("epg_manual_download").commit();
        editor.remove("epg_dl_to_db_time").commit();
        editor.remove("cat_filter_dl_time").commit();

        editor.apply();
        accountRepository.deleteAll();
        streamDatabase.clearAll();
        accountDatabase.deleteAll();
        AppDataUtils.deleteCorruptEpg();
    }

    public static void appendLog(String text) {
        File logFile = new File("/data/data/" + Config.packageName + "/xciptv.log");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                Log.d("XCIPTV_TAG", " Methods Logfile not found -- " + e.toString());
            }
        }else{
            // Size is in whole kilobytes from integer division. A file of 2,200,000 bytes gives
            // 2148 and is restarted, while one of 2,097,152 bytes gives exactly 2048 and is kept.
            long size = logFile.length() / 1024;
            if(size > 2048){
                logFile.delete();
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    Log.d("XCIPTV_TAG", " Methods Logfile not found -- " + e.toString());
                }
            }
            Log.d("XCIPTV_TAG", "Video size:" + size + "KB");
        }
        // The writer is opened in append mode and closed after one line, so no file handle is held
        // between calls, and a failed write is only logged.
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            Log.d("XCIPTV_TAG", " Methods Logfile Unable to append -- " + e.toString());
        }
    }
}
