/*
 * Refreshes an account's live TV data and its program guide by running background tasks in a fixed
 * chain: live streams, then an optional category filter fetch, then live categories, then a
 * download of the guide XML to a file. Each task starts the next one from its onPostExecute on the
 * UI thread, so the steps never overlap. Config.processRunning is a global guard taken in onCreate
 * and released when the run ends or is cancelled. The tvFailed and epgFailed flags, the idleFlag
 * string, epgTask and the shared preferences are read and written by several of the tasks and
 * handlers. The last step stores timestamps, may schedule EPGJobService, and closes the screen.
 */
package com.synolix.xciptv.updatecontents;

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
import android.widget.Toast;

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

public class UpdateLiveTVEPG extends Activity {

    Context context = this;
    /**
     * Holds "yes" while the back press and cancel button may close the screen. It is set to "no"
     * when the stream step starts, and back to "yes" once categories finish, before the guide
     * download begins.
     */
    private String idleFlag = "yes";
    // Set by a step whose request or response failed; its status shows it and no time is stored.
    boolean tvFailed, epgFailed;
    /**
     * Stays null until the categories step finishes. It is kept so that a back press can cancel
     * the guide download.
     */
    EpgDownloadTask epgTask = null;
    List<EpgData.EpgChannel> liveChannels = new ArrayList<>();
    List<EpgData.EpgChannel> epgChannels = new ArrayList<>();
    TextView txt_tv_status, txt_epg_status, txt_info;
    Button btn_cancel;
    JSONArray epgCache, epgBuffer;
    ArrayList<Category> streamList = new ArrayList<>();
    ArrayList<Channel> categoryList = new ArrayList<>();
    SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    String extraParams = "";
    List<String> names = new ArrayList<>();
    ArrayList<Object> objects = new ArrayList<>();
    AccountStore localDb;
    ChannelDatabase categoryDb;
    FilterDatabase filterStore;
    ArrayList<HashMap<String, String>> categoryRows;
    ArrayList<HashMap<String, String>> filterRows;
    public JSONArray responseArray;
    JSONArray filterArray;
    private String filterStatus;
    private String lastUpdate;
    SimpleDateFormat dateFormat;
    SharedPreferences prefs;
    Account credentials;
    ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Ignored while idleFlag is "no", so a back press cannot interrupt the stream or category
        // steps. Otherwise it cancels the guide download if one was started and releases the
        // global guard before closing.
        if (idleFlag.equals("yes")){
            if (epgTask != null) {
                epgTask.cancel(true);
            }
            Config.processRunning = 0;
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_livetv_epg);

        // Preferences named after the package. They supply customerid and appid to the filter step
        // and hold the download timestamps this screen writes.
        prefs = context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
        localDb = new AccountStore(context);
        categoryDb = new ChannelDatabase(context);
        filterStore = new FilterDatabase(context);
        // The active account's server, username and password are used to build every server URL in
        // the chain.
        credentials = localDb.getAccount(Config.activeAccountId);

        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        lastUpdate = dateFormat.format(new Date());

        txt_tv_status = findViewById(R.id.txt_tv_status);
        txt_epg_status = findViewById(R.id.txt_epg_status);
        txt_info = findViewById(R.id.txt_info);
        btn_cancel = findViewById(R.id.btn_cancel);

        progressBar = findViewById(R.id.progressBar);

        progressBar.setVisibility(View.GONE);

        btn_cancel.setEnabled(false);

        btn_cancel.setText(context.getString(R.string.xc_please_wait));

        // Config.processRunning is 0 when no run is active. It is set to 1 here and reset to 0
        // only by a back press, the cancel button or the end of the guide step. If it is already
        // taken, only a dialog is shown and no task starts.
        if (Config.processRunning == 0){
            Config.processRunning = 1;
            SharedPreferences.Editor editor = prefs.edit();
            // Clears the previous guide time so an interrupted run leaves no download time. It is
            // written again only when the guide download succeeds.
            if (prefs.contains("epg_dl_time")){
                editor.remove("epg_dl_time").commit();
            }
            editor.apply();
            // Starts the chain; each later step is launched by the previous step's onPostExecute.
            new UpdateLiveTVEPG.LiveStreamsTask().execute();
        }else {
            showDialog(context.getString(R.string.xc_another_process_running));
        }


        // The button stays disabled until the guide step ends or is cancelled. When idle, a click
        // just closes the screen; otherwise it cancels the guide task and releases the guard
        // first.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idleFlag.equals("yes")){
                    finish();
                }else {

                    epgTask.cancel(true);
                    Toast.makeText(getApplicationContext(),"asynctack cancelled.....",Toast.LENGTH_LONG).show();
                    btn_cancel.setText(context.getString(R.string.xc_close));
                    btn_cancel.setEnabled(true);
                    idleFlag = "yes";
                    Config.processRunning = 0;
                    finish();
                }
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * A one-button dialog with a translucent black window background; its OK button only dismisses
     * it.
     */
    private void showDialog(String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogLayout = inflater.inflate(R.layout.xcip_dialog_single_btn, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        dialog.setView(dialogLayout);

        TextView txt_title = dialogLayout.findViewById(R.id.txt_title_xd);
        txt_title.setText(msg);
        Button btn_yes = dialogLayout.findViewById(R.id.button_yes);
        btn_yes.setText(context.getString(R.string.xc_ok));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * First step of the chain. It replaces the stored live streams with the server's list and
     * flags tvFailed if the answer cannot be parsed.
     */
    public class LiveStreamsTask extends AsyncTask<Void, Integer, Long> {

        /**
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         *
         * @param params
         */
        @Override
        protected Long doInBackground(Void... params) {
            categoryRows = new ArrayList<>();
            responseArray = new JSONArray();
            // The Xtream-style player_api.php query takes the URL-encoded server, username and
            // password, with action get_live_streams.
            String url = UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?" +
                    "username=" + UrlEncoder.encode(credentials.getUsername()) + "&" +
                    "password=" + UrlEncoder.encode(credentials.getPassword())  + "&action=get_live_streams";

            // Logged without the credentials
            Log.d("XCIPTV_TAG", UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?action=get_live_streams");
            String response = new HttpFetcher().fetch(url);
            try {
                // A response that is not a JSON array throws here, so the stored streams stay, and
                // the chain still moves on.
                responseArray = new JSONArray(response);
                // The clear runs only after the new array has parsed, so the old streams are
                // removed only when replacements are ready.
                categoryDb.clearLiveStreams();
                categoryDb.insertLiveStreams(responseArray);

            } catch (JSONException e) {
                tvFailed = true;
                e.printStackTrace();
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
            txt_tv_status.setText(context.getString(R.string.xc_updating));
            progressBar.setVisibility(View.VISIBLE);
            txt_info.setText(context.getString(R.string.xc_now_updating_live_tv));
            idleFlag = "no";


        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // Only the exact value "no" adds the filter step; any other value goes straight to
            // categories.
            if (Config.skipCategoryFilter.equals("no")){
                new FilterCategoriesTask().execute();
            }else {
                new UpdateLiveTVEPG.LiveCategoriesTask().execute();
            }
        }
    }


    /**
     * Optional second step. It fetches category filters from Config.apiBaseUrl, keyed by the
     * stored customer and app ids plus the encoded app key.
     */
    private class FilterCategoriesTask extends AsyncTask<Void, Void, Void> {

        /**
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         *
         * @param params
         */
        @Override
        protected Void doInBackground(Void... params) {

            filterRows = new ArrayList<>();
            filterArray = new JSONArray();


            String urlString = Config.apiBaseUrl + "ApiIPTV.php?tag=gfilter_n&userid=" + prefs.getString("customerid", null) + "&aid=" + prefs.getString("appid", null) + "&l=" + UrlEncoder.encode(Config.appKey);

            String response = new HttpFetcher().fetch(urlString);
            try {
                // Expects an object whose "status" is a string and whose "filter" string holds a
                // JSON array. A parse failure leaves the stored filters as they were and sets no
                // failure flag, so the status lines do not reflect it.
                JSONObject jsonObject = new JSONObject(response);
                filterStatus = jsonObject.getString("status");
                filterArray = null;
                filterArray = new JSONArray(jsonObject.getString("filter"));

                filterStore.insertFilters(filterArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The filter timestamp is written whether or not the fetch parsed.
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            lastUpdate = dateFormat.format(new Date());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cat_filter_dl_time", lastUpdate);
            editor.apply();
            editor.commit();

            Log.d("XCIPTV_TAG","-----Completed - Filter Category Download");

            new UpdateLiveTVEPG.LiveCategoriesTask().execute();

        }

    }


    /**
     * Replaces the stored categories only once new ones have arrived.
     */
    private class LiveCategoriesTask extends AsyncTask<Void, Void, Void> {

        /**
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         *
         * @param params
         */
        @Override
        protected Void doInBackground(Void... params) {

            categoryRows = new ArrayList<>();
            responseArray = new JSONArray();
            String url = UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?" +
                    "username=" + UrlEncoder.encode(credentials.getUsername()) + "&" +
                    "password=" + UrlEncoder.encode(credentials.getPassword())  + "&action=get_live_categories";

            // Logged without the credentials
            Log.d("XCIPTV_TAG", UrlEncoder.encode(credentials.getServerUrl()) + "/player_api.php?action=get_live_categories");
            String response = new HttpFetcher().fetch(url);
            try {
                // Same pattern as the stream step: stored categories are cleared only after the
                // new array parses, and a failure sets tvFailed.
                responseArray = new JSONArray(response);
                categoryDb.clearLiveCategories();
                categoryDb.insertLiveCategories(responseArray);

            } catch (JSONException e) {
                tvFailed = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txt_info.setText(context.getString(R.string.xc_now_updating_live_tv));

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // tvFailed may come from either the stream or the category step and is never reset
            // here. For example, streams failing and categories succeeding still shows the failed
            // text.
            txt_tv_status.setText(context.getString(tvFailed ? R.string.xc_failed : R.string.xc_completed) + "!");
            showToast(tvFailed ? "Live TV Download Failed!" : "Live TV Download Completed!");
            Log.d("XCIPTV_TAG","-----Completed - All Live Streams added to Local Databse");
            // Marked idle before the guide download, so during that download a back press cancels
            // it.
            idleFlag = "yes";
            epgTask = new EpgDownloadTask();
            epgTask.execute();

        }

    }

    /**
     * Final step: streams the guide XML to a file, flags epgFailed on I/O errors, then stores
     * timestamps and closes the screen.
     */
    private class EpgDownloadTask extends AsyncTask<Void, Void, Void> {

        /**
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         *
         * @param voids
         */
        @Override
        protected Void doInBackground(Void... voids) {
            epgBuffer = null;
            epgBuffer = new JSONArray();
            epgCache = null;
            epgCache = new JSONArray();


            // The xmltv.php guide URL takes the same encoded credentials as the API calls.
            String url = UrlEncoder.encode(credentials.getServerUrl()) + "/xmltv.php?" +
                    "username=" + UrlEncoder.encode(credentials.getUsername()) + "&" +
                    "password=" + UrlEncoder.encode(credentials.getPassword());
            // Logged without the credentials
            Log.d("XCIPTV_TAG", UrlEncoder.encode(credentials.getServerUrl()) + "/xmltv.php");

            int count;
            try {
                // The first connection is opened only to read the content length for progress. The
                // body is read through a separate stream from openStream.
                URL urll = new URL(url);
                URLConnection conection = urll.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                InputStream input = urll.openStream();

                // The guide goes to epg.xml under /data/data/<packageName>, and each run
                // overwrites the previous file.
                File dir = new File("/data/data/"+Config.packageName);  // create dir
                if(!dir.exists()) {
                    dir.mkdir();
                }
                FileOutputStream output = new FileOutputStream(dir+"/epg.xml");   // put file in the dir

                // Copies the body in 1024-byte chunks until read returns -1.
                byte data[] = new byte[1024];

                long total = 0;
                int previous_epg_progres = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The cast applies to total before the multiply, so the math is in int. For
                    // example, 51200 of 102400 bytes gives 5120000 / 102400 = 50, a multiple of
                    // 10, which is recorded once in previous_epg_progres.
                    int current_epg_progres = (int) total * 100 / lenghtOfFile;
                    if (current_epg_progres % 10 == 0 && previous_epg_progres != current_epg_progres){
                        previous_epg_progres = current_epg_progres;
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }

                // closing streams
                input.close();
                output.close();

            } catch (MalformedURLException mfurl) {
                epgFailed = true;
                AppDataUtils.deleteCorruptEpg();

            } catch (FileNotFoundException fnf) {
                epgFailed = true;
                AppDataUtils.deleteCorruptEpg();
            } catch (IOException e) {
                epgFailed = true;
                AppDataUtils.deleteCorruptEpg();
            }

            return null;
        }

        /**
         * Runs instead of onPostExecute after cancel(true). It resets the button and idleFlag but
         * not the global guard; both callers release the guard themselves.
         */
        @Override
        protected void onCancelled() {
            Toast.makeText(getApplicationContext(),"asynctack cancelled.....",Toast.LENGTH_SHORT).show();
            btn_cancel.setText(context.getString(R.string.xc_close));
            btn_cancel.setEnabled(true);
            idleFlag = "yes";
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txt_epg_status.setText(context.getString(R.string.xc_updating));
            txt_info.setText(context.getString(R.string.xc_now_updating_tv_guide));
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The status shows failed or completed from epgFailed; the screen closes a few lines
            // later either way.
            txt_epg_status.setText(context.getString(epgFailed ? R.string.xc_failed : R.string.xc_completed) + "!");
            progressBar.setVisibility(View.INVISIBLE);
            txt_info.setText("Processing EPG Data.");

            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            lastUpdate = dateFormat.format(new Date());
            SharedPreferences.Editor editor = prefs.edit();
            // Written only when the download succeeded.
            if (!epgFailed) {
                editor.putString("epg_dl_time", lastUpdate);
            }
            // Only the first guide run, when epg_manual_download is absent, records that key and
            // schedules EPGJobService. Later runs find the key and skip scheduling.
            if (!prefs.contains("epg_manual_download")){
                editor.putString("epg_manual_download", lastUpdate);
                EPGJobService.schedule(context);
            }
            editor.apply();
            editor.commit();
            btn_cancel.setText("Close");
            btn_cancel.setEnabled(true);
            idleFlag = "yes";
            // The guard is released and the activity finishes whether or not the guide download
            // failed.
            Config.processRunning = 0;
            finish();
            Log.d("XCIPTV_TAG","processPorgrammeData Completed");
        }
    }

}
