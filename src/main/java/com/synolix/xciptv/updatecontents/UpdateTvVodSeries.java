/*
 * Refreshes the active account's live TV, VOD and series listings from its player API into the
 * local channel database, with a status label for each section on one screen. onCreate claims the
 * global Config.processRunning flag, drops the stored completion time and starts the first task.
 * Each later task is started by the one before it, so downloads run strictly one after another and
 * share the jsonResult, items and failure-flag fields without overlap. A live, VOD or series step
 * whose response fails to parse as JSON sets that section's flag, and the chain still goes on to
 * the next step. The last task releases the flag, stores the completion time only when no section
 * failed, and closes the activity.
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

import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.database.ChannelDatabase;
import com.synolix.xciptv.database.FilterDatabase;
import com.synolix.xciptv.model.Account;
import com.synolix.xciptv.util.Config;
import com.synolix.xciptv.util.HttpFetcher;
import com.play.infinity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the content refresh as a chain of AsyncTasks: live streams, the optional category filter,
 * live categories, VOD streams, VOD categories, series, then series categories. Each task is
 * started from the previous one's onPostExecute and stores its result through ChannelDatabase.
 */
public class UpdateTvVodSeries extends Activity {

    /**
     * The activity itself, used as the Context for preferences, databases, strings and dialogs. It
     * is first used in onCreate, after the activity is attached.
     */
    Context context = UpdateTvVodSeries.this;
    /**
     * Loaded in onCreate for Config.activeAccountId. Every player_api request takes its server
     * URL, username and password from it.
     */
    Account account;
    /**
     * Private preferences named by Config.packageName. They hold the customerid and appid for the
     * filter request and receive the cat_filter_dl_time and tvvodseries_dl_time results.
     */
    SharedPreferences prefs;
    AccountStore localDb;
    /**
     * Target for all live, VOD and series rows and categories. LiveStreamsTask clears its content
     * before the first insert of a run.
     */
    ChannelDatabase categoryDb;
    FilterDatabase filterDb;

    ProgressBar progressBar;
    Button cancelButton;
    TextView seriesStatus, vodStatus, tvStatus, infoText;

    /**
     * Holds the array parsed by whichever task is running. Tasks never overlap, because each one
     * is started from the previous task's onPostExecute.
     */
    public JSONArray jsonResult;
    ArrayList<HashMap<String, String>> items;
    private String lastUpdateTime = "yes";
    ArrayList<Object> objects = new ArrayList<>();

    ArrayList<HashMap<String, String>> filterList;
    JSONArray filterArray;
    private String filterStatus;

    SimpleDateFormat dateFormat;
    /**
     * A formatted time string in MM/dd/yyyy HH:mm:ss form. It is set when the run starts and
     * replaced when the filter step ends. SeriesCategoriesTask stores whatever value it holds as
     * tvvodseries_dl_time.
     */
    private String canGoBack;
    // Set by a step whose request or response failed; its status shows it and no time is stored.
    boolean tvFailed, vodFailed, seriesFailed;

    @Override
    public void onBackPressed() {
        // Back releases the global background flag and closes the screen. lastUpdateTime is only
        // ever assigned "yes" in this class, so this branch always runs.
        if (lastUpdateTime.equals("yes")) {
            Config.processRunning = 0;
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tv_vods_series);

        prefs = context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
        localDb = new AccountStore(context);
        categoryDb = new ChannelDatabase(context);
        filterDb = new FilterDatabase(context);
        // The account is read once here. Every task below dereferences it when it builds its URL.
        account = localDb.getAccount(Config.activeAccountId);

        // "HH" is the 24-hour clock, so 14:05:09 is formatted as 14:05:09.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // Start time of this run. It becomes the stored completion time unless CategoryFilterTask
        // replaces it.
        canGoBack = dateFormat.format(new Date());

        tvStatus = (TextView) findViewById(R.id.txt_tv_status);
        vodStatus = (TextView) findViewById(R.id.txt_vod_status);
        seriesStatus = (TextView) findViewById(R.id.txt_series_status);
        infoText = (TextView) findViewById(R.id.txt_info);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Initial screen state: progress is hidden and the button is disabled with a wait label
        // until the chain finishes.
        progressBar.setVisibility(View.GONE);
        cancelButton.setEnabled(false);
        cancelButton.setText(context.getString(R.string.xc_please_wait));
        // Only one refresh may hold the global flag at a time. A second screen opened while it is
        // 1 starts no download.
        if (Config.processRunning == 0) {
            if (prefs.contains("tvvodseries_dl_time")) {
                SharedPreferences.Editor editor = prefs.edit();
                // commit writes the removal synchronously, before the first task is queued.
                editor.remove("tvvodseries_dl_time").commit();
                editor.apply();
            }
            // The flag goes back to 0 on back press or when SeriesCategoriesTask finishes.
            Config.processRunning = 1;
            // Only the first task is started here. Every later step is launched from its
            // predecessor's onPostExecute.
            new LiveStreamsTask().execute();
        } else {
            // In this branch no task runs, so the labels keep their layout text and the button
            // stays disabled.
            showMessage("Another Background Process is running please try again Later.");
        }

        // The listener is attached in both branches. In this class only SeriesCategoriesTask
        // enables the button.
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Builds a one-button dialog from the custom layout. The message goes into the title view, and
     * the button's click handling is left to DialogDismissListener.
     */
    private void showMessage(String message) {
        // Create an alert dialog
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.xcip_dialog_single_btn, null);

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // create() has already made the window, so its background can be set before show(). The
        // colour is translucent black.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));

        // Set the custom layout for the dialog
        alertDialog.setView(dialogView);

        // Set the title header text
        ((TextView) dialogView.findViewById(R.id.txt_title_xd)).setText(message);

        // Set the listener for the dialog button
        Button yesButton = dialogView.findViewById(R.id.button_yes);
        yesButton.setText(context.getString(R.string.xc_ok));
        yesButton.setOnClickListener(new DialogDismissListener(this, alertDialog));

        alertDialog.show();
    }

    //Filter Status Check Task
    private class CategoryFilterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Fetches the category filter from Config.apiBaseUrl instead of the account's server and
         * stores it through FilterDatabase. A JSONException is only logged, so this step never
         * sets a failure flag or stops the chain.
         */
        @Override
        protected Void doInBackground(Void... params) {

            filterList = new ArrayList<>();
            filterArray = new JSONArray();
            // Only appKey is URL-encoded. A missing customerid or appid is concatenated as the
            // text null.
            String url = Config.apiBaseUrl +"ApiIPTV.php?tag=gfilter_n&userid="+prefs.getString("customerid",null)+"&aid="+prefs.getString("appid",null)+"&l=" + UrlEncoder.encode(Config.appKey);
            HttpFetcher sh2 = new HttpFetcher();
            String strContent = sh2.fetch(url);

            try {
                JSONObject jsonObj = new JSONObject(strContent);
                filterStatus = jsonObj.getString("status");
                filterArray = null;
                // The filter field is read with getString and parsed again. A nested JSON array
                // therefore round-trips through its text form, and a missing field throws before
                // insertFilters runs.
                filterArray = new JSONArray(jsonObj.getString("filter"));

                filterDb.insertFilters(filterArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The filter time is written whether or not the download parsed. canGoBack also takes
            // this later time, so with the filter step enabled the final stored time is when this
            // step ended.
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            canGoBack = dateFormat.format(new Date());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cat_filter_dl_time", canGoBack);
            editor.apply();
            editor.commit();

            Log.d("XCIPTV_TAG", "-----Completed - Filter Category Download");
            // The filter step then rejoins the same path as the skipped case.
            new LiveCategoriesTask().execute();
        }
    }

    //Download LIVE Categories
    private class LiveCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText(context.getString(R.string.xc_now_updating_live_tv));
        }

        @Override
        protected Void doInBackground(Void... params) {
            items = new ArrayList<>();
            jsonResult = new JSONArray();
            // Server URL and credentials are URL-encoded while building the request URL.
            String url = UrlEncoder.encode(account.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(account.getUsername()) + "&password=" + UrlEncoder.encode(account.getPassword()) + "&action=get_live_categories";

            HttpFetcher sh2 = new HttpFetcher();
            String strContent = sh2.fetch(url);

            try {
                jsonResult = new JSONArray(strContent);
                categoryDb.insertLiveCategories(jsonResult);

            } catch (JSONException e) {
                tvFailed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("XCIPTV_TAG", "-----Completed - TV Categories added to Local Databse");
            // VOD starts whether or not live categories succeeded.
            new VodStreamsTask().execute();
        }

    }

    // First step of the update chain: live streams, then the optional filter, live categories, VOD and series
    public class LiveStreamsTask extends AsyncTask<Void, Integer, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvStatus.setText(context.getString(R.string.xc_updating));
            progressBar.setVisibility(View.VISIBLE);
            infoText.setText(context.getString(R.string.xc_now_updating_live_tv));
        }

        @Override
        protected Long doInBackground(Void... voids) {
            items = new ArrayList<>();
            jsonResult = new JSONArray();
            String url = UrlEncoder.encode(account.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(account.getUsername()) + "&password=" + UrlEncoder.encode(account.getPassword()) + "&action=get_live_streams";
            HttpFetcher sh2 = new HttpFetcher();
            String strContent = sh2.fetch(url);

            try {
                // A response that is not a JSON array throws before clearContent. The existing
                // database content is then kept, and only tvFailed is set.
                jsonResult = new JSONArray(strContent);
                // The content tables are emptied only once the live streams have arrived.
                categoryDb.clearContent();
                categoryDb.insertLiveStreams(jsonResult);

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
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // The label reflects only the live-streams step, because live categories load
            // afterwards.
            tvStatus.setText(context.getString(tvFailed ? R.string.xc_failed : R.string.xc_completed) + "!");
            // Only the exact value "no" runs the filter step. Any other value goes straight to
            // live categories.
            if (Config.skipCategoryFilter.equals("no")){
                new CategoryFilterTask().execute();
            } else {
                new LiveCategoriesTask().execute();
            }
        }
    }

    //Download VOD Categories
    private class VodCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText(context.getString(R.string.xc_now_updating_vod));
        }

        @Override
        protected Void doInBackground(Void... params) {
            items = new ArrayList<>();
            jsonResult = new JSONArray();
            String url = UrlEncoder.encode(account.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(account.getUsername()) + "&password=" + UrlEncoder.encode(account.getPassword()) + "&action=get_vod_categories";

            HttpFetcher sh2 = new HttpFetcher();
            String strContent = sh2.fetch(url);

            try {
                jsonResult = new JSONArray(strContent);
                categoryDb.insertVodCategories(jsonResult);

            } catch (JSONException e) {
                vodFailed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // execute runs the next task's onPreExecute at once on this thread. The series labels
            // therefore change before the VOD label below, but the two touch different views.
            new SeriesStreamsTask().execute();
            vodStatus.setText(context.getString(vodFailed ? R.string.xc_failed : R.string.xc_completed) + "!");
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Categoires added to Local Databse");

        }

    }

    /**
     * Third stage, started from LiveCategoriesTask. The VOD label is finalized only after
     * VodCategoriesTask, so one label covers both VOD requests.
     */
    private class VodStreamsTask extends AsyncTask<Void, Integer, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            vodStatus.setText(context.getString(R.string.xc_updating));
            infoText.setText(context.getString(R.string.xc_now_updating_vod));

        }

        @Override
        protected Long doInBackground(Void... voids) {
            items = new ArrayList<>();
            jsonResult = new JSONArray();
            String url = UrlEncoder.encode(account.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(account.getUsername()) + "&password=" + UrlEncoder.encode(account.getPassword()) + "&action=get_vod_streams";
            HttpFetcher sh2 = new HttpFetcher();
            String strContent = sh2.fetch(url);

            try {
                // On a parse failure nothing is inserted, and VOD categories are still requested
                // next.
                jsonResult = new JSONArray(strContent);
                categoryDb.insertVodStreams(jsonResult);

            } catch (JSONException e) {
                vodFailed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // The VOD label is not set here. It waits for the categories result.
            new VodCategoriesTask().execute();
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Streams added to Local Databse");

        }
    }


    //Download Series Categories
    private class SeriesCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText(context.getString(R.string.xc_now_updating_series));
        }

        @Override
        protected Void doInBackground(Void... params) {
            items = new ArrayList<>();
            jsonResult = new JSONArray();
            String url = UrlEncoder.encode(account.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(account.getUsername()) + "&password=" + UrlEncoder.encode(account.getPassword()) + "&action=get_series_categories";

            HttpFetcher sh2 = new HttpFetcher();
            String strContent = sh2.fetch(url);

            try {
                jsonResult = new JSONArray(strContent);
                categoryDb.insertSeriesCategories(jsonResult);

            } catch (JSONException e) {
                seriesFailed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The progress bar was shown in LiveStreamsTask and is hidden only here.
            progressBar.setVisibility(View.GONE);
            seriesStatus.setText(context.getString(seriesFailed ? R.string.xc_failed : R.string.xc_completed) + "!");
            infoText.setText(context.getString(R.string.xc_all_content_updated));
            cancelButton.setText("Close");
            cancelButton.setEnabled(true);

            lastUpdateTime = "yes";
            // Releasing the flag lets a later onCreate start a new run.
            Config.processRunning = 0;
            SharedPreferences.Editor editor = prefs.edit();
            // This key is written only here, at the end of the full chain, so its presence means
            // every step ran through without a failure. onCreate removes it first, so an
            // interrupted run leaves no time behind.
            if (!tvFailed && !vodFailed && !seriesFailed) {
                editor.putString("tvvodseries_dl_time", canGoBack);
            }
            // apply queues the change, and commit then writes synchronously, so the key is on disk
            // before finish().
            editor.apply();
            editor.commit();
            // The activity closes right after the button is enabled with its Close label.
            finish();
        }

    }

    /**
     * Fifth stage, started from VodCategoriesTask. The series label is finalized only in
     * SeriesCategoriesTask, after both series requests.
     */
    private class SeriesStreamsTask extends AsyncTask<Void, Integer, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            seriesStatus.setText(context.getString(R.string.xc_updating));
            infoText.setText(context.getString(R.string.xc_now_updating_series));
        }

        @Override
        protected Long doInBackground(Void... voids) {
            items = new ArrayList<>();
            jsonResult = new JSONArray();
            String url = UrlEncoder.encode(account.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(account.getUsername()) + "&password=" + UrlEncoder.encode(account.getPassword()) + "&action=get_series";
            HttpFetcher sh2 = new HttpFetcher();
            String strContent = sh2.fetch(url);

            try {
                // A parse failure sets seriesFailed, which SeriesCategoriesTask checks before
                // storing the completion time.
                jsonResult = new JSONArray(strContent);
                categoryDb.insertSeries(jsonResult);

            } catch (JSONException e) {
                seriesFailed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            // Series categories run even if this step failed, so the screen always reaches its
            // finished state.
            new SeriesCategoriesTask().execute();
            Log.d("XCIPTV_TAG", "-----Completed - All Series Categoires added to Local Databse");
        }
    }

}
