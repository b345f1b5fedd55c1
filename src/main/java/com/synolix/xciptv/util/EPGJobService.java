/*
 * Refreshes the account's live, VOD and series listings and the XMLTV guide as a periodic
 * JobScheduler job. schedule registers an hourly job, onStartJob hands its parameters to an
 * EpgRunnable on a new thread, and runEpgJob decides whether a refresh is due. A refresh is a
 * chain of AsyncTasks in which each onPostExecute starts the next: live streams, live categories,
 * VOD streams, VOD categories, series, series categories, then the guide file.
 * Config.processRunning is set before the chain starts and cleared at its end, and runEpgJob skips
 * a refresh while it is nonzero. chainStarted decides whether runEpgJob or the last task calls
 * jobFinished.
 */
package com.synolix.xciptv.util;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.database.ChannelDatabase;
import com.synolix.xciptv.epg.EpgData;
import com.synolix.xciptv.model.Account;
import com.synolix.xciptv.model.Category;
import com.synolix.xciptv.model.Movie;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class EPGJobService extends JobService {

    AccountStore accountRepository = new AccountStore(this);
    ChannelDatabase streamDatabase = new ChannelDatabase(this);
    /**
     * jobRunning is returned from onStartJob and read by onStopJob to decide on a reschedule.
     * jobCancelled is checked once in runEpgJob, before a refresh is started.
     */
    boolean jobRunning = false;
    boolean jobCancelled = false;
    // Set when this run starts the refresh chain, whose last step then reports the job finished.
    boolean chainStarted = false;
    JobParameters jobParams;
    SharedPreferences prefs;

    /**
     * Shared by runEpgJob and the last two tasks. Times are stored as MM/dd/yyyy HH:mm:ss, the
     * same pattern runEpgJob uses to parse epg_dl_time.
     */
    SimpleDateFormat dateFormat;
    private String downloadTime;

    /**
     * Loaded in runEpgJob, and every task builds its request URL from this account's server URL,
     * username and password.
     */
    Account credentials;

    List<EpgData.EpgItem> epgChannels = new ArrayList<>();
    List<EpgData.EpgItem> epgPrograms = new ArrayList<>();
    ArrayList<Category> categories = new ArrayList<>();
    ArrayList<Movie> streams = new ArrayList<>();
    List<String> names = new ArrayList<>();

    String statusText = "";

    /**
     * Static scratch arrays that each task resets before its request; responseArray holds the most
     * recently parsed reply.
     */
    static ArrayList<HashMap<String, String>> rows;
    static JSONArray epgArray, responseArray;
    static JSONArray epgRows;

    // Started once the first manual guide download is recorded; the job waits for exactly that.
    public static void schedule(Context context) {
        // Uses job ID 1, any network, and a one-hour period (60 × 60 × 1000 = 3,600,000 ms).
        // Scheduling again with the same ID replaces the pending job instead of adding a second
        // one.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(1, new ComponentName(context, EPGJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(60 * 60 * 1000)
                .build());
    }

    private void startWorker(JobParameters params) {
        // The work runs on its own thread so that onStartJob returns at once.
        Thread epgThread = new Thread(new EpgRunnable(this, params));
        epgThread.start();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("XCIPTV_TAG", "Schedule Job started");
        // Returning true tells JobScheduler the work goes on after this call, so the job stays
        // active until jobFinished is called.
        jobRunning = true;
        startWorker(params);

        return jobRunning;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("XCIPTV_TAG", "Schedule Job cancelled before completion");
        jobCancelled = true;
        // A job stopped while its work is still marked running asks to be rescheduled.
        boolean needsReschedule = jobRunning;
        jobFinished(params, needsReschedule);
        return needsReschedule;
    }

    final void runEpgJob(JobParameters params){
        // The params are kept so that the last task in the chain can call jobFinished with them.
        jobParams = params;
        prefs = getSharedPreferences(Config.packageName, MODE_PRIVATE);

        credentials = accountRepository.getAccount(Config.activeAccountId);

        // No refresh runs unless the live channel table already has rows, and a cancel before this
        // point also ends the run without a refresh.
        int count = streamDatabase.getLiveChannelCount();
        if(count > 0) {

            if(jobCancelled)
                return;
            //==============refreshes channels, VOD, series and EPG if necessary==============
            if (Config.processRunning==0) {
                // A refresh needs epg_manual_download to be present. With no epg_dl_time stored
                // yet the chain starts at once; otherwise the stored time must be more than 6
                // hours old.
                if (prefs.contains("epg_manual_download")) {
                    if (prefs.contains("epg_dl_time")) {
                        int hours = 0;
                        try {
                            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            downloadTime = dateFormat.format(new Date());
                            // The current time is formatted and parsed back so both dates go
                            // through the same pattern. If parsing epg_dl_time throws, hours stays
                            // 0 and the refresh is skipped.
                            Date currentDate = dateFormat.parse(downloadTime);
                            Date dlDate = dateFormat.parse(prefs.getString("epg_dl_time", null));
                            hours = Config.hoursBetween(dlDate, currentDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (prefs.contains("epg_dl_time")) {
                            if (hours > 6) {
                                // processRunning is set before execute, so a run starting in the
                                // meantime sees it nonzero and logs instead of starting a second
                                // chain.
                                Config.processRunning = 1;
                                new LiveStreamsTask().execute();
                            } else {
                                Log.d("XCIPTV_TAG", "Skipping EPG Download. EPG Downloaded Less than 6 hrs ago.");
                            }
                        } else {
                            Config.processRunning = 1;
                            new LiveStreamsTask().execute();
                            Log.d("XCIPTV_TAG", "EPG Downloaded Less than 6 hrs ago but DB not updated.");
                        }
                    } else {
                        Config.processRunning = 1;
                        new LiveStreamsTask().execute();
                    }
                } else {
                    Log.d("XCIPTV_TAG", "First Manual EPG download not completed...");
                }
            } else {
                Log.d("XCIPTV_TAG", "Another Porcess is running...");
            }
        }else{
            Log.d("XCIPTV_TAG", "TV Channels Database is empty...");
        }

        // execute runs onPreExecute synchronously on the calling thread. So if LiveStreamsTask was
        // started, chainStarted is already true here and jobFinished is left to
        // DownloadEpgXmlTask; otherwise the job ends now without a reschedule.
        if (!chainStarted) {
            jobRunning = false;
            boolean needsReschedule = false;
            jobFinished(params, needsReschedule);
        }

    }
    //===========================Schedule Job Tasks========================================

    public class LiveStreamsTask extends AsyncTask<Void, Void, String> {

        /**
         * Requests get_live_streams from the account's player_api.php and replaces the stored live
         * streams with the parsed array. A reply that does not parse as a JSON array is logged,
         * and the previous rows stay in place.
         */
        @Override
        protected String doInBackground(Void... params) {
            rows = new ArrayList<HashMap<String, String>>();
            responseArray = new JSONArray();
            String url = UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(credentials.getUsername()) + "&password=" + UrlEncoder.encode(credentials.getPassword()) + "&action=get_live_streams";
            // Only the part of the URL before &password= is logged, which keeps the password out
            // of the log.
            Log.d("XCIPTV_TAG", url.substring(0, url.indexOf("&password=")));
            HttpFetcher sh = new HttpFetcher();
            String jsonStr = sh.fetch(url);
            try {
                responseArray = new JSONArray(jsonStr);
                // The old streams go only once new ones have arrived.
                streamDatabase.clearLiveStreams();
                streamDatabase.insertLiveStreams(responseArray);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "Schedule Job TvGetChannelsList Canceled");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks that the chain now owns the job's completion, which the final check in
            // runEpgJob reads.
            chainStarted = true;
            Log.d("XCIPTV_TAG", "=-=-=-=-=-=Scuedule Job Started=-=-=-=-=-=");
            Log.d("XCIPTV_TAG", "Schedule Job TvGetChannelsList Started");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Each task starts the next only after its own doInBackground has returned, so the
            // requests run one at a time in a fixed order.
            new EPGJobService.LiveCategoriesTask().execute();
            Log.d("XCIPTV_TAG", "Schedule Job TvGetChannelsList Completed");
        }

    }

    /**
     * Fetches get_live_categories and passes the array to insertLiveCategories. Unlike the stream
     * steps, no clear call comes before the insert.
     */
    public class LiveCategoriesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            rows = new ArrayList<HashMap<String, String>>();
            responseArray = new JSONArray();
            String url = UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(credentials.getUsername()) + "&password=" + UrlEncoder.encode(credentials.getPassword()) + "&action=get_live_categories";
            Log.d("XCIPTV_TAG", url.substring(0, url.indexOf("&password=")));
            HttpFetcher sh = new HttpFetcher();
            String jsonStr = sh.fetch(url);
            try {
                responseArray = new JSONArray(jsonStr);
                streamDatabase.insertLiveCategories(responseArray);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            return "result";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "Schedule Job TvGetCategoriesList Canceled");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "Schedule Job TvGetCategoriesList Started");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("XCIPTV_TAG", "Schedule Job TvGetCategoriesList Completed");
            // The chain moves on to VOD streams even when this step's request did not parse,
            // because the JSONException is caught.
            new EPGJobService.VodStreamsTask().execute();
        }

    }

    /**
     * Follows the same pattern as LiveStreamsTask for get_vod_streams: the VOD table is cleared
     * and refilled only once the reply parses.
     */
    public class VodStreamsTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            rows = new ArrayList<HashMap<String, String>>();
            responseArray = new JSONArray();
            String url = UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(credentials.getUsername()) + "&password=" + UrlEncoder.encode(credentials.getPassword()) + "&action=get_vod_streams";
            Log.d("XCIPTV_TAG", url.substring(0, url.indexOf("&password=")));
            HttpFetcher sh = new HttpFetcher();
            String jsonStr = sh.fetch(url);
            try {
                responseArray = new JSONArray(jsonStr);
                streamDatabase.clearVodStreams();
                streamDatabase.insertVodStreams(responseArray);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            return "result";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "Schedule Job VodGetList Canceled");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "Schedule Job VodGetList Started");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("XCIPTV_TAG", "Schedule Job VodGetList Completed");
            new EPGJobService.VodCategoriesTask().execute();
        }

    }

    /**
     * Fetches get_vod_categories and inserts them with no clear call beforehand.
     */
    public class VodCategoriesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            rows = new ArrayList<HashMap<String, String>>();
            responseArray = new JSONArray();
            String url = UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(credentials.getUsername()) + "&password=" + UrlEncoder.encode(credentials.getPassword()) + "&action=get_vod_categories";
            Log.d("XCIPTV_TAG", url.substring(0, url.indexOf("&password=")));
            HttpFetcher sh = new HttpFetcher();
            String jsonStr = sh.fetch(url);
            try {
                responseArray = new JSONArray(jsonStr);
                streamDatabase.insertVodCategories(responseArray);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            return "result";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "Schedule Job VODGetCategoriesList Canceled");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "Schedule Job VODGetCategoriesList Started");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("XCIPTV_TAG", "Schedule Job VODGetCategoriesList Completed");
            new EPGJobService.SeriesListTask().execute();
        }

    }

    /**
     * Fetches get_series; the stored series are cleared and reinserted only after the reply parses
     * as a JSON array.
     */
    public class SeriesListTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            rows = new ArrayList<HashMap<String, String>>();
            responseArray = new JSONArray();
            String url = UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(credentials.getUsername()) + "&password=" + UrlEncoder.encode(credentials.getPassword()) + "&action=get_series";
            Log.d("XCIPTV_TAG", url.substring(0, url.indexOf("&password=")));
            HttpFetcher sh = new HttpFetcher();
            String jsonStr = sh.fetch(url);
            try {
                responseArray = new JSONArray(jsonStr);
                streamDatabase.clearSeries();
                streamDatabase.insertSeries(responseArray);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            return "result";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "Schedule Job SeriesGetList Canceled");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "Schedule Job SeriesGetList Started");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("XCIPTV_TAG", "Schedule Job SeriesGetList Completed");
            new EPGJobService.SeriesCategoriesTask().execute();
        }

    }

    /**
     * This is the last listing step. It fetches get_series_categories, inserts them without
     * clearing first, records the listing download time and starts the guide download.
     */
    public class SeriesCategoriesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            rows = new ArrayList<HashMap<String, String>>();
            responseArray = new JSONArray();
            String url = UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(credentials.getUsername()) + "&password=" + UrlEncoder.encode(credentials.getPassword()) + "&action=get_series_categories";
            Log.d("XCIPTV_TAG", url.substring(0, url.indexOf("&password=")));
            HttpFetcher sh = new HttpFetcher();
            String jsonStr = sh.fetch(url);
            try {
                responseArray = new JSONArray(jsonStr);
                streamDatabase.insertSeriesCategories(responseArray);

            } catch (final JSONException e) {
                e.printStackTrace();
            }
            return "result";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "Schedule Job SeriesGetCategoriesList Canceled");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG", "Schedule Job SeriesGetCategoriesList Started");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("XCIPTV_TAG", "Schedule Job SeriesGetCategoriesList Completed");
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            downloadTime = dateFormat.format(new Date());
            SharedPreferences.Editor ed = prefs.edit();
            // tvvodseries_dl_time marks when the six listing steps finished; apply and commit both
            // write the same edit.
            ed.putString("tvvodseries_dl_time", downloadTime);
            ed.apply();
            ed.commit();
            new DownloadEpgXmlTask().execute();
        }

    }
    /**
     * Downloads the XMLTV guide to epg.xml in the app data directory, then records the download
     * times and finishes the job.
     */
    public class DownloadEpgXmlTask extends AsyncTask<Void, Void, String> {

        /**
         * Set when an IOException occurs during the download; onPostExecute reads it to decide
         * which times to store.
         */
        boolean failed = false;

        @Override
        protected String doInBackground(Void... voids) {
            // The static guide arrays are reset to empty at the start of each download.
            epgRows = null;
            epgRows = new JSONArray();
            epgArray = null;
            epgArray = new JSONArray();
            String link = UrlEncoder.encode(credentials.getServerUrl()) + "/xmltv.php?username=" + UrlEncoder.encode(credentials.getUsername()) + "&password=" + UrlEncoder.encode(credentials.getPassword());
            Log.d("XCIPTV_TAG", link.substring(0, link.indexOf("&password=")));
            try {
                URL urlcon = new URL(link);
                URLConnection ucon = urlcon.openConnection();
                ucon.connect();

                // getContentLength returns -1 when the server sends no length. The bytes
                // themselves are read from a second stream opened from the URL.
                int fileLength = ucon.getContentLength();

                InputStream is = urlcon.openStream();
                File file = new File("/data/data/" + Config.packageName);

                if(!file.exists()){
                    file.mkdir();
                }

                // This is the same path that deleteCorruptEpg removes, and an existing file is
                // overwritten from the start.
                FileOutputStream fos = new FileOutputStream(file + "/epg.xml");

                byte[] buffer = new byte[1024];

                int size = 0;
                long total = 0;
                int tenPercentCode = 0;
                while ((size = is.read(buffer)) != -1) {
                    total += size;
                    // total is cast to int before the multiply. With a 50,000-byte length and
                    // 5,120 bytes read, 512,000 / 50,000 gives 10, which is stored in
                    // tenPercentCode the first time that multiple of ten is reached.
                    int percent = (int) total * 100 / fileLength ;

                    if(percent % 10 == 0 && tenPercentCode != percent) {
                        tenPercentCode = percent;
                    }
                    fos.write(buffer, 0, size);
                }

                is.close();
                fos.close();

            } catch (FileNotFoundException e) {
                failed = true;
                e.printStackTrace();
            } catch (IOException e) {
                failed = true;
                e.printStackTrace();
            }

            // Cleared here on the worker thread and again in onPostExecute, whether or not the
            // download failed.
            Config.processRunning = 0;
            return "result";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG", "Schedule Job DownloadEPGXML Canceled");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs before the download, so the stored EPG rows are emptied even when
            // the download then fails.
            streamDatabase.clearEpg();
            Log.d("XCIPTV_TAG", "Schedule Job DownloadEPGXML Started");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("XCIPTV_TAG", "Schedule Job DownloadEPGXML Completed");
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            downloadTime = dateFormat.format(new Date());
            SharedPreferences.Editor ed = prefs.edit();
            // The listing download time is stamped again here.
            ed.putString("tvvodseries_dl_time", downloadTime);
            // A failed guide download keeps the old times, so the next run tries again.
            if (!failed) {
                ed.putString("epg_dl_time", downloadTime);
                ed.putString("epg_dl_to_db_time", downloadTime);
            }
            ed.apply();
            ed.commit();
            Log.d("XCIPTV_TAG", "=-=-=-=-=-=Schedule Job finished=-=-=-=-=-=");
            // The chain ends here: the process flag is released, chainStarted and jobRunning are
            // reset, and jobFinished is called with the params saved in runEpgJob, without a
            // reschedule.
            Config.processRunning = 0;
            chainStarted = false;
            jobRunning = false;
            jobFinished(jobParams, false);
        }

    }
}
