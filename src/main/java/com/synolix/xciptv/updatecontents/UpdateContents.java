/*
 * Refreshes the active account's content. A chain of background tasks fetches live TV streams and
 * categories, an optional category filter list, VOD streams and categories, and series and series
 * categories from the account's player API, and stores each reply through the channel or filter
 * database. It then downloads the account's XMLTV guide to a file. Each task starts the next from
 * its onPostExecute, so the steps run one after another and can share the jsonResult and tempRows
 * fields without overlapping. The tvFailed, vodFailed, seriesFailed and epgFailed flags decide the
 * status texts and which download times reach the preferences. The EPG step ends the run: it
 * writes the times, releases the Config.processRunning lock and closes the activity.
 */
package com.synolix.xciptv.updatecontents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolix.xciptv.model.Account;
import com.synolix.xciptv.model.Category;
import com.synolix.xciptv.model.Channel;
import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.database.ChannelDatabase;
import com.synolix.xciptv.database.FilterDatabase;
import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.epg.EpgData;
import com.synolix.xciptv.util.AppDataUtils;
import com.synolix.xciptv.util.Config;
import com.synolix.xciptv.util.EPGJobService;
import com.synolix.xciptv.util.HttpFetcher;
import com.play.infinity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress screen for one update run: status lines for TV, VOD, series and EPG, an info line
 * naming the current step, a progress bar and a Cancel button that stays disabled until the run
 * ends.
 */
public class UpdateContents extends Activity {

    AccountStore xcDatabase;
    ChannelDatabase streamDatabase;
    FilterDatabase filterDatabase;
    SharedPreferences prefs;
    Context context = this;
    Account accountInfo;
    /**
     * Reassigned at the start of every API task before its reply is parsed; the chain guarantees
     * only one task uses it at a time.
     */
    public JSONArray jsonResult;
    /**
     * epgJson and epgArray are reset at the start of the EPG step; filterArray receives the parsed
     * filter list.
     */
    JSONArray epgJson, epgArray, filterArray;
    TextView tvStatusText, vodStatusText, seriesStatusText, epgStatusText, infoText;
    Button cancelButton;
    ProgressBar progressBar;
    /**
     * updateIdle holds "yes" or "no" and gates onBackPressed. It turns "no" in onCreate and back
     * to "yes" after the series categories step and at the end of the EPG step. filterStatus takes
     * the status field of the filter reply.
     */
    private String updateIdle = "yes", filterStatus, lastUpdateTime;
    // Set by a step whose request or response failed; its status shows it and no time is stored.
    boolean tvFailed, vodFailed, seriesFailed, epgFailed;
    /**
     * Kept in a field, unlike the other tasks, so onBackPressed can cancel the guide download; it
     * is assigned when the series categories step finishes.
     */
    EpgDownloadTask epgTask = null;
    List<EpgData.EpgChannel> channelList = new ArrayList<>(), filteredChannels = new ArrayList<>();
    ArrayList<Category> categoryItems = new ArrayList<>();
    ArrayList<Channel> streamItems = new ArrayList<>();
    List<String> nameList = new ArrayList<>();
    String statusMessage = "";
    ArrayList<Object> objectList = new ArrayList<>();
    /**
     * tempRows is recreated by each API task and filterRows by the filter task.
     */
    ArrayList<HashMap<String, String>> tempRows, filterRows;
    /**
     * Recreated with the "MM/dd/yyyy HH:mm:ss" pattern each time the filter or EPG step stamps a
     * time.
     */
    SimpleDateFormat dateFormat;

    @Override
    public void onBackPressed() {
        // Back does nothing while a step is running. Once idle, the guide download is cancelled,
        // the lock is released and the screen closes.
        if (updateIdle.equals("yes")) {
            epgTask.cancel(true);
            Config.processRunning = 0;
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_contents);
        // Private preferences named after the package; they hold the download times and the
        // customer and app ids used by the filter request.
        prefs = context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
        xcDatabase = new AccountStore(context);
        streamDatabase = new ChannelDatabase(context);
        filterDatabase = new FilterDatabase(context);
        // Every request is built from this account's server URL, user name and password.
        accountInfo = xcDatabase.getAccount(Config.activeAccountId);
        tvStatusText = (TextView) findViewById(R.id.txt_tv_status);
        vodStatusText = (TextView) findViewById(R.id.txt_vod_status);
        seriesStatusText = (TextView) findViewById(R.id.txt_series_status);
        epgStatusText = (TextView) findViewById(R.id.txt_epg_status);
        infoText = (TextView) findViewById(R.id.txt_info);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is shown when the live streams step starts and hidden when the EPG step ends.
        progressBar.setVisibility(View.GONE);
        updateIdle = "no";
        // Cancel keeps its wait label and stays disabled until the EPG step relabels and enables
        // it.
        cancelButton.setEnabled(false);
        cancelButton.setText(context.getString(R.string.xc_please_wait));
        // Only one update runs at a time; each task starts the next, ending with the EPG download.
        if (Config.processRunning == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            // Old download times are cleared up front so that an interrupted run leaves no time
            // behind. They are written again when the series step and the EPG step finish, unless
            // a step failed.
            if (prefs.contains("tvvodseries_dl_time")) {
                editor.remove("tvvodseries_dl_time").commit();
            }
            if (prefs.contains("epg_dl_time")) {
                editor.remove("epg_dl_time").commit();
            }
            editor.apply();
            // Config.processRunning is the cross-activity lock: 1 while a chain runs, back to 0 when
            // the EPG step ends or Back is pressed.
            Config.processRunning = 1;
            new LiveStreamsTask().execute();
        } else {
            // Another run holds the lock, so only a message dialog is shown and no task starts.
            showMessageDialog(context.getString(R.string.xc_another_process_running));
        }
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    private void showMessageDialog(String message) {
        // Builds a one-button dialog from this layout, puts the message in its title view, labels
        // the button OK, and hands the activity and the dialog to the button's listener.
        View view = LayoutInflater.from(context).inflate(R.layout.xcip_dialog_single_btn, null);
        AlertDialog window = new AlertDialog.Builder(context).create();
        // Translucent dark backdrop behind the custom view.
        window.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        window.setView(view);
        TextView messageText = (TextView) view.findViewById(R.id.txt_title_xd);
        messageText.setText(message);
        Button dismissButton = (Button) view.findViewById(R.id.button_yes);
        dismissButton.setText(context.getString(R.string.xc_ok));
        dismissButton.setOnClickListener(new DialogDismissListener(this, window));
        window.show();
    }

    /**
     * Final step: streams the account's xmltv.php output into epg.xml under the app's data folder,
     * then stamps the times and closes the activity.
     */
    private class EpgDownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            epgJson = null;
            epgJson = new JSONArray();
            epgArray = null;
            epgArray = new JSONArray();
            // Same base as the API requests but aimed at xmltv.php; the server URL, user name and
            // password each pass through UrlEncoder.
            String URL = UrlEncoder.encode(accountInfo.getServerUrl()) + "/xmltv.php?username=" + UrlEncoder.encode(accountInfo.getUsername()) + "&password=" + UrlEncoder.encode(accountInfo.getPassword());
            try {
                URL url = new URL(URL);
                // This connection only supplies the content length; the bytes come from the second
                // stream opened by openStream.
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                InputStream input = url.openStream();
                // Folder path built from Config.packageName; mkdir creates only this last folder
                // level.
                File folder = new File("/data/data/" + Config.packageName);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                // Each run overwrites epg.xml.
                FileOutputStream output = new FileOutputStream(folder + "/epg.xml");
                byte data[] = new byte[1024];
                long total = 0;
                int count, progress = 0;
                // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The progress value is computed but not reported.
                    int percentage = (int) total * 100 / lengthOfFile;
                    // Example: with a length of 10240 and 5120 bytes read, percentage is 5120 *
                    // 100 / 10240 = 50, a multiple of 10, so progress becomes 50; at 5300 bytes it
                    // is 51 and progress stays 50.
                    if (percentage % 10 == 0) {
                        if (progress != percentage) {
                            progress = percentage;
                        }
                    }
                    output.write(data, 0, count);
                }
                input.close();
                output.close();
            } catch (MalformedURLException e) {
                epgFailed = true;
                AppDataUtils.deleteCorruptEpg();
            } catch (FileNotFoundException e) {
                epgFailed = true;
                AppDataUtils.deleteCorruptEpg();
            } catch (IOException e) {
                epgFailed = true;
                AppDataUtils.deleteCorruptEpg();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            epgStatusText.setText(context.getString(R.string.xc_updating));
            infoText.setText(context.getString(R.string.xc_now_updating_tv_guide));
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            epgStatusText.setText(context.getString(epgFailed ? R.string.xc_failed : R.string.xc_completed) + "!");
            progressBar.setVisibility(View.INVISIBLE);
            infoText.setText(context.getString(R.string.xc_completed) + "!");
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            lastUpdateTime = dateFormat.format(new Date());
            SharedPreferences.Editor editor = prefs.edit();
            // Rewrites the TV, VOD and series time with this step's time, under the same condition
            // the series step already used.
            if (!tvFailed && !vodFailed && !seriesFailed) {
                editor.putString("tvvodseries_dl_time", lastUpdateTime);
            }
            if (!epgFailed) {
                editor.putString("epg_dl_time", lastUpdateTime);
            }
            // Only when no epg_manual_download key exists yet is the time stored under it and the
            // background EPG job scheduled; later runs leave both alone.
            if (!prefs.contains("epg_manual_download")) {
                editor.putString("epg_manual_download", lastUpdateTime);
                EPGJobService.schedule(context);
            }
            editor.apply();
            editor.commit();
            cancelButton.setText("Close");
            cancelButton.setEnabled(true);
            updateIdle = "yes";
            // Releasing the lock lets a later visit to onCreate start a new run.
            Config.processRunning = 0;
            finish();
            Log.d("XCIPTV_TAG", "processPorgrammeData Completed");
        }
    }

    /**
     * Fetches get_series_categories. No clear call is made before inserting here, unlike the live
     * steps.
     */
    private class SeriesCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            tempRows = new ArrayList<>();
            jsonResult = new JSONArray();
            String URL = UrlEncoder.encode(accountInfo.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(accountInfo.getUsername()) + "&password=" + UrlEncoder.encode(accountInfo.getPassword()) + "&action=get_series_categories";
            String result = new HttpFetcher().fetch(URL);
            try {
                // A reply that does not parse as a JSON array throws before anything is inserted
                // and marks the series group failed.
                jsonResult = new JSONArray(result);
                streamDatabase.insertSeriesCategories(jsonResult);
            } catch (final JSONException ignored) {
                seriesFailed = true;
                ignored.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText(context.getString(R.string.xc_now_updating_series));
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            // This status line covers both series steps, because either one can set seriesFailed.
            seriesStatusText.setText(context.getString(seriesFailed ? R.string.xc_failed : R.string.xc_completed) + "!");
            // From here Back is honoured, so pressing it during the guide download cancels it and
            // closes the screen.
            updateIdle = "yes";
            String updateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
            SharedPreferences.Editor editor = prefs.edit();
            // Needs all three groups clean. For example, if only the VOD categories reply failed,
            // vodFailed is true and no tvvodseries_dl_time is written here or in the EPG step.
            if (!tvFailed && !vodFailed && !seriesFailed) {
                editor.putString("tvvodseries_dl_time", updateTime);
            }
            editor.apply();
            editor.commit();
            // Stored in the field before execute so that onBackPressed can reach it.
            epgTask = new EpgDownloadTask();
            epgTask.execute();
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Streams added to Local Databse");
        }
    }

    /**
     * Fetches get_series. A failure sets seriesFailed, but the series status text waits for the
     * categories step.
     */
    private class SeriesStreamsTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... arg0) {
            tempRows = new ArrayList<>();
            jsonResult = new JSONArray();
            String URL = UrlEncoder.encode(accountInfo.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(accountInfo.getUsername()) + "&password=" + UrlEncoder.encode(accountInfo.getPassword()) + "&action=get_series";
            String result = new HttpFetcher().fetch(URL);
            try {
                jsonResult = new JSONArray(result);
                streamDatabase.insertSeries(jsonResult);
            } catch (final JSONException ignored) {
                seriesFailed = true;
                ignored.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The series status shows updating from here until the categories step sets its
            // result.
            seriesStatusText.setText(context.getString(R.string.xc_updating));
            infoText.setText(context.getString(R.string.xc_now_updating_series));
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            Log.d("XCIPTV_TAG", "-----Completed - All Series Categoires added to Local Databse");
            // Series categories follow the series list.
            new SeriesCategoriesTask().execute();
        }
    }

    /**
     * Fetches get_vod_categories and then shows the VOD result for both VOD steps.
     */
    private class VodCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            tempRows = new ArrayList<>();
            jsonResult = new JSONArray();
            String URL = UrlEncoder.encode(accountInfo.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(accountInfo.getUsername()) + "&password=" + UrlEncoder.encode(accountInfo.getPassword()) + "&action=get_vod_categories";
            String result = new HttpFetcher().fetch(URL);
            try {
                jsonResult = new JSONArray(result);
                streamDatabase.insertVodCategories(jsonResult);
            } catch (final JSONException ignored) {
                vodFailed = true;
                ignored.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText(context.getString(R.string.xc_now_updating_vod));
        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            // execute runs the series step's onPreExecute at once, so the info text switches to
            // series before the VOD status is set on the next line.
            new SeriesStreamsTask().execute();
            vodStatusText.setText(context.getString(vodFailed ? R.string.xc_failed : R.string.xc_completed) + "!");
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Categoires added to Local Databse");
        }
    }

    /**
     * First VOD step; its failure sets vodFailed, and the VOD status text is set after the
     * categories step.
     */
    private class VodStreamsTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... arg0) {
            tempRows = new ArrayList<>();
            jsonResult = new JSONArray();
            String URL = UrlEncoder.encode(accountInfo.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(accountInfo.getUsername()) + "&password=" + UrlEncoder.encode(accountInfo.getPassword()) + "&action=get_vod_streams";
            String result = new HttpFetcher().fetch(URL);
            try {
                jsonResult = new JSONArray(result);
                streamDatabase.insertVodStreams(jsonResult);
            } catch (final JSONException ignored) {
                vodFailed = true;
                ignored.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The VOD status shows updating until VodCategoriesTask sets its result.
            vodStatusText.setText(context.getString(R.string.xc_updating));
            infoText.setText(context.getString(R.string.xc_now_updating_vod));
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // VOD categories follow the VOD stream list.
            new VodCategoriesTask().execute();
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Streams added to Local Databse");
        }
    }

    /**
     * Fetches get_live_categories. It is reached straight from the live streams step, or through
     * the filter step when that step is enabled.
     */
    private class LiveCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            tempRows = new ArrayList<>();
            jsonResult = new JSONArray();
            String URL = UrlEncoder.encode(accountInfo.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(accountInfo.getUsername()) + "&password=" + UrlEncoder.encode(accountInfo.getPassword()) + "&action=get_live_categories";
            String result = new HttpFetcher().fetch(URL);
            try {
                jsonResult = new JSONArray(result);
                // The old categories go only once new ones have arrived.
                streamDatabase.clearLiveCategories();
                streamDatabase.insertLiveCategories(jsonResult);
            } catch (final JSONException ignored) {
                // This shares tvFailed with the live streams step. The TV status line was already
                // set by that step, so here the flag affects the stored time.
                tvFailed = true;
                ignored.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText(context.getString(R.string.xc_now_updating_live_tv));
        }

        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            Log.d("XCIPTV_TAG", "-----Completed - TV Categories added to Local Databse");
            // Hands over to the VOD part of the chain.
            new VodStreamsTask().execute();
        }
    }

    /**
     * Optional step that loads the category filter list from ApiIPTV.php under Config.apiBaseUrl
     * rather than from the account's server.
     */
    private class CategoryFilterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            filterRows = new ArrayList<>();
            filterArray = new JSONArray();
            // The customer and app ids are read from prefs and appended as they are; only the app
            // key goes through UrlEncoder.
            String URL = Config.apiBaseUrl + "ApiIPTV.php?tag=gfilter_n"
                    + "&userid=" + prefs.getString("customerid", null)
                    + "&aid=" + prefs.getString("appid", null)
                    + "&l=" + UrlEncoder.encode(Config.appKey);
            String result = new HttpFetcher().fetch(URL);
            try {
                JSONObject jsonObject = new JSONObject(result);
                filterStatus = jsonObject.getString("status");
                filterArray = null;
                // The filter value is read as text and parsed into its own array; getString also
                // returns the text of a nested array, so either form of the field parses.
                filterArray = new JSONArray(jsonObject.getString("filter"));
                filterDatabase.insertFilters(filterArray);
            } catch (final JSONException ignored) {
                ignored.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected void onPostExecute(Void results) {
            super.onPostExecute(results);
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            lastUpdateTime = dateFormat.format(new Date());
            SharedPreferences.Editor editor = prefs.edit();
            // cat_filter_dl_time is written each time this step finishes, whatever the reply.
            editor.putString("cat_filter_dl_time", lastUpdateTime);
            editor.apply();
            editor.commit();
            Log.d("XCIPTV_TAG", "-----Completed - Filter Category Download");
            new LiveCategoriesTask().execute();
        }
    }

    /**
     * First step of the chain, started from onCreate once the lock is taken.
     */
    public class LiveStreamsTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... arg0) {
            tempRows = new ArrayList<>();
            jsonResult = new JSONArray();
            String URL = UrlEncoder.encode(accountInfo.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(accountInfo.getUsername()) + "&password=" + UrlEncoder.encode(accountInfo.getPassword()) + "&action=get_live_streams";
            String result = new HttpFetcher().fetch(URL);
            try {
                // A reply that does not parse leaves the stored live streams untouched and marks
                // the TV group failed.
                jsonResult = new JSONArray(result);
                // The old streams go only once new ones have arrived.
                streamDatabase.clearLiveStreams();
                streamDatabase.insertLiveStreams(jsonResult);
            } catch (final JSONException ignored) {
                tvFailed = true;
                ignored.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvStatusText.setText(context.getString(R.string.xc_updating));
            // The progress bar becomes visible here for the rest of the run.
            progressBar.setVisibility(View.VISIBLE);
            infoText.setText(context.getString(R.string.xc_now_updating_live_tv));
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // The TV status reflects only this step; a later live categories failure does not
            // change it.
            tvStatusText.setText(context.getString(tvFailed ? R.string.xc_failed : R.string.xc_completed) + "!");

            // The filter step runs only when the setting is exactly "no"; any other value goes
            // straight to live categories.
            if (Config.skipCategoryFilter.equals("no")) {
                new CategoryFilterTask().execute();
            } else {
                new LiveCategoriesTask().execute();
            }
        }
    }
}
