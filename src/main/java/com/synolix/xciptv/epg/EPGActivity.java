/*
 * Builds a programme-guide grid for live channels, using the active account's player API for data.
 * Loading runs as a chain of tasks, each started from the previous one's onPostExecute because
 * each reads fields the one before set. The filter list comes first, then the categories, then the
 * streams of the first category, then one short-EPG request per channel, one at a time. Every
 * non-empty EPG draws one row of program buttons under a 25-hour header that the first such EPG
 * sets up. The shared state is epgListings, channelIndex, rowIndex, startTime and cursorTime, and
 * one hour of the grid is a quarter of the screen width.
 */
package com.synolix.xciptv.epg;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolix.xciptv.model.Account;
import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.util.Config;
import com.synolix.xciptv.util.HttpFetcher;
import com.play.infinity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the shared state for every inner task, so fields written in one task's
 * doInBackground are read later on the UI thread.
 */
public class EPGActivity extends Activity{
    Context context = this;
    Button backButton,nextButton;
    FrameLayout epgHolder,epgLayout,categoryLayout,channelListLayout;
    ProgressBar progressBar;
    SharedPreferences prefs;
    AccountStore database;
    Account account;
    /**
     * This string flag turns to "yes" after the first non-empty EPG, so the header timeline and
     * startTime are set only once.
     */
    String firstLoad = "no";
    JSONArray categories,
              epgListings,
              epgChannels,
              filterList;
    JSONObject currentProgram,
               channelEntry,
               epgResponse,
               currentChannel;
    private String filterStatus,cursorTime,startTime,programTitle,programStart,programEnd,flag = "no";
    /**
     * channelIndex walks epgChannels and stops once it reaches maxChannels, so at most five
     * channels (indexes 0 to 4) are fetched. rowIndex counts the grid rows drawn so far.
     */
    int rowIndex = 0,channelIndex = 0,columnIndex = 0,maxChannels = 4,screenHeight,screenWidth;
    /**
     * dateTimeFormat gives compact strings that compareTimes can parse. epgTimeFormat reads the
     * "start" and "end" values of the listings.
     */
    SimpleDateFormat dateTimeFormat, epgTimeFormat;
    ListView categoryList;
    TextView categoryTitle;
    ArrayList<HashMap<String, String>> categoryMaps,streamMaps;
    private String[] categoryNames,filterNames;
    String categoryId,categoryName,pendingName,directSource,streamIndex;
    /**
     * This field is static, so every instance of the activity shares the last stream list that was
     * fetched. findStreamId reads it.
     */
    static JSONArray streamList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font scale is fixed before the layout is inflated, so the views built next size
        // their sp text as if it were dp.
        resetFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_epg);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        prefs = context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
        database = new AccountStore(EPGActivity.this);
        account = database.getAccount(Config.activeAccountId);
        progressBar = findViewById(R.id.progress_bar_cu);
        categoryList = findViewById(R.id.listview_cat_cu);
        categoryTitle = findViewById(R.id.txt_cat_name_cu);
        epgHolder = findViewById(R.id.layout_epg_holder_cu);
        channelListLayout = findViewById(R.id.layout_channel_list_cu);
        categoryLayout = findViewById(R.id.layout_cat_view_main);
        epgLayout = findViewById(R.id.layout_epg_cu);
        // The category panel takes a quarter of the screen width. The guide area starts 10dp to
        // the right of that panel and 80dp down.
        FrameLayout.LayoutParams catParams = (FrameLayout.LayoutParams) categoryLayout.getLayoutParams();
        catParams.width = screenWidth/4;
        categoryLayout.setLayoutParams(catParams);
        FrameLayout.LayoutParams epgParams = (FrameLayout.LayoutParams) epgLayout.getLayoutParams();
        epgParams.setMargins(screenWidth/4+dpToPixels(10),dpToPixels(80),0,0);
        epgLayout.setLayoutParams(epgParams);
        backButton = findViewById(R.id.btn_epg_back);
        nextButton = findViewById(R.id.btn_epg_next);
        // Neither format sets a time zone, so both use the device default. Strings made with one
        // can be compared with the other.
        dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        epgTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        progressBar.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new BackClickListener(EPGActivity.this));
        nextButton.setOnClickListener(new NextClickListener(EPGActivity.this));
        // Only the filter task starts here. It starts the category task when it finishes, and the
        // rest of the chain follows from there.
        new FilterListTask().execute();
        loadStreams();
    }
    private void loadStreams(){
        new ChannelRefreshThread(this).start();
    }

    /**
     * Draws the "CH" header cell and 25 hour labels, from startTime to startTime plus 24 hours. It
     * resets rowIndex, so program rows start again from the top.
     */
    private void buildTimeline(){
        channelListLayout.removeAllViews();
        rowIndex = 0;
        try {
            Date startDate = dateTimeFormat.parse(startTime);
            SimpleDateFormat sdFormat = new SimpleDateFormat("E HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            epgHolder.removeAllViews();
            TextView textView = new TextView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The channel column is a sixth of the screen height wide, which is the same width
            // loadPrograms gives each channel-name cell.
            params.width = screenHeight/6 -5;
            params.setMargins(0, 0, 0, 0);
            textView.setLayoutParams(params);
            textView.setTextSize(15);
            textView.setPadding(0,dpToPixels(5),0,dpToPixels(5));
            textView.setGravity(Gravity.CENTER);
            textView.setText("CH");
            textView.setBackgroundColor(Color.parseColor("#944804"));
            channelListLayout.addView(textView);

            int epgMargin = 0;

            // The loop runs 25 times, for hours 0 through 24. The first pass adds nothing, so the
            // first label shows startTime itself.
            for(int i=0;i <= 24;i++) {

                TextView txt = new TextView(context);
                if (i == 0){
                    calendar.add(Calendar.HOUR,0);
                }else {
                    calendar.add(Calendar.HOUR, 1);
                }
                FrameLayout.LayoutParams dparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                dparams.width = screenWidth/4;
                dparams.setMargins(epgMargin, 0, 0, 0);
                txt.setGravity(Gravity.LEFT);
                txt.setLayoutParams(dparams);
                txt.setText(" | "+sdFormat.format(calendar.getTime()));

                txt.setBackgroundColor(Color.parseColor("#944804"));
                txt.setTextSize(15);
                txt.setPadding(0,dpToPixels(5),0,dpToPixels(5));
                epgHolder.addView(txt);
                // Each label sits one quarter-screen further right. With a 1920px width the labels
                // fall at 0, 480, 960 and so on, which sets the scale of 480px per hour.
                epgMargin = epgMargin+screenWidth/4;
                // After the last pass cursorTime holds startTime plus 24 hours. loadPrograms drops
                // any program that starts at or after that point.
                cursorTime = dateTimeFormat.format(calendar.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the upper-cased category names to the list and sets up item clicks. It then fetches
     * the streams of the category whose categoryId and categoryName were set just before the call.
     */
    public void setupCategoryList() {
        ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.activity_epg_cat_time, R.id.txt_cat_name_epg,
                categoryNames);
        categoryList.setAdapter(adapter);
        categoryList.setOnItemClickListener(new CategoryItemClickListener(EPGActivity.this));
        categoryList.requestFocus();
        new StreamListTask().execute();
    }

    /**
     * Returns the length of d1 to d2 in minutes, made up of the hour and minute parts of the
     * difference. Whole days are dropped, so a difference of 25 hours gives 60.
     */
    private int minutesBetween(Date d1,Date d2){
        int singleCount = 0;
        long diff = 0;
        int days = 0;
        int hours = 0;
        int minutes = 0;
        try {
            // This puts a new instance in the shared dateTimeFormat field, with the same pattern
            // as the one set in onCreate.
            dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            diff = d2.getTime() - d1.getTime();
            if(diff < 0){
                Date date1 = dateTimeFormat.parse("24:00");
                Date date2 = dateTimeFormat.parse("00:00");
                diff = (date1.getTime() - d1.getTime())+(d2.getTime()-date2.getTime());
            }
            // For a 90-minute difference (5,400,000 ms): days = 0, hours = 1, and minutes =
            // (5,400,000 − 3,600,000) / 60,000 = 30. The result is 1*60 + 30 = 90.
            days = (int) (diff / (1000 * 60 * 60 * 24));
            hours = (int) ((diff-(1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60)) ;
            minutes = (int) (diff-(1000 * 60 * 60 * hours)-(1000 * 60 * 60 * 24 * days))/(1000*60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        singleCount = (hours * 60) + minutes;
        return singleCount;
    }



    /**
     * Returns "larger" if d1 is later than d2, "smaller" if it is earlier, and "d1d2" if they are
     * equal. Both strings must be in the yyyyMMddHHmmss form.
     */
    private String compareTimes(String d1, String d2) {
        String comparisonString = "";
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = dateTimeFormat.parse(d1);
            date2 = dateTimeFormat.parse(d2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(date1.after(date2)){
            comparisonString = "larger";
        }

        if(date1.before(date2)){
            comparisonString = "smaller";
        }

        if(date1.equals(date2)){
            comparisonString = "d1d2";
        }

        return comparisonString;
    }

    /**
     * Scans the whole streamList for entries whose "name" equals the given name, so the last match
     * wins. It returns that entry's stream_id and also saves its direct_source and list position
     * in directSource and streamIndex. When nothing matches it returns "" and leaves those two
     * fields unchanged.
     */
    String findStreamId(String name){
        String sId = "";
        for (int i = 0; i < streamList.length(); i++) {
            try {
                JSONObject all = streamList.getJSONObject(i);
                all.getString("name");
                if (all.getString("name").equals(name)){
                    sId = all.getString("stream_id");
                    directSource = all.getString("direct_source");
                    streamIndex = String.valueOf(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sId;
    }

    /**
     * Forcing fontScale to 1 and making scaledDensity equal to density makes the system font-size
     * setting have no effect on this screen.
     */
    public void resetFontScale(Configuration config) {
        config.fontScale = 1;
        DisplayMetrics metrics =
         getResources().getDisplayMetrics();
        WindowManager wm =
            (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
         metrics.scaledDensity = config.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(config, metrics);
    }

    private int dpToPixels(int dp){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer scaling against the 160 dpi baseline. For example, 10dp on a 480 dpi screen
        // gives 10*480/160 = 30px, and any fraction is cut off.
        int pixels = dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return pixels;
    }

    /**
     * Lays out one channel row from epgListings, which the fetch that just finished filled. It
     * then starts the fetch for the next channel, so rows are drawn one after another.
     */
    private void loadPrograms(String json, final String name){
        // The row is claimed before any program is checked. It is released at the end if the row
        // should not be kept, so the next channel draws in its place.
        rowIndex++;
        boolean isDisplayed = false;
        currentProgram = null;
        int textMargin = 10;
        // the row is kept only if the last examined program ends after the timeline start
        boolean endsAfterStart = false;
        try {

            // The listings are walked in the order they came from the server. textMargin only
            // grows, so each drawn program sits right after the one drawn before it.
            for(int i =0; i< epgListings.length(); i++) {
                try {
                    currentProgram = epgListings.getJSONObject(i);

                    // Each program's times are converted to the compact format, so they can be
                    // compared with startTime and cursorTime.
                    Date pStartDate = epgTimeFormat.parse(currentProgram.getString("start"));
                    Date pEndDate = epgTimeFormat.parse(currentProgram.getString("end"));
                    String progStartDate = dateTimeFormat.format(pStartDate);
                    String progEndDate = dateTimeFormat.format(pEndDate);

                    // Only programs that end after the timeline start are considered. A program
                    // that ended at or before it sets the flag back to false.
                    if (compareTimes(progEndDate, startTime).equals("larger")) {
                        endsAfterStart = true;
                        // The program is also drawn only if it starts before cursorTime, the
                        // 24-hour end of the header.
                        if (compareTimes(progStartDate, cursorTime).equals("smaller")) {
                            programTitle = currentProgram.getString("title");
                            programStart = progStartDate;
                            programEnd = progEndDate;
                            Date startDate = dateTimeFormat.parse(programStart);
                            Date endDate = dateTimeFormat.parse(programEnd);
                            TextView textView = new TextView(context);
                            FrameLayout.LayoutParams channelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            // A channel-name cell is added for each drawn program. All of them
                            // share the row's top margin, so they stack in one spot.
                            channelParams.width = screenHeight / 6 - dpToPixels(5);
                            channelParams.height = (screenHeight - dpToPixels(115)) / 5 - dpToPixels(5);
                            // The row height is (screenHeight − 115dp) / 5, and row n starts at
                            // height*(n − 1) + 35dp. With 1080px at 160 dpi the height is 193, so
                            // row 1 starts at 35 and row 2 at 228.
                            channelParams.setMargins(0, ((screenHeight - dpToPixels(115)) / 5) * (rowIndex) - (screenHeight - dpToPixels(115)) / 5 + dpToPixels(35), 0, 0);
                            textView.setLayoutParams(channelParams);
                            textView.setTextSize(12);
                            textView.setPadding(dpToPixels(5), 0, 0, dpToPixels(5));
                            textView.setGravity(Gravity.CENTER);
                            textView.setText(name);
                            textView.setBackgroundColor(Color.parseColor("#0B0C0C"));
                            channelListLayout.addView(textView);
                            Button button = new Button(context);
                            button.setOnClickListener(new ProgramClickListener(this));
                            // The first program drawn in a row is measured from the timeline
                            // start, not from its own start. A program that began before startTime
                            // is therefore cut at the left edge.
                            if (!isDisplayed) {
                                button.setBackgroundColor(Color.parseColor("#995C05"));
                                int minutes = minutesBetween(dateTimeFormat.parse(startTime), endDate);
                                FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                // A quarter-screen is one hour, so at 1920px wide a 90-minute span
                                // is 480*90/60 = 720px, less a 5dp gap.
                                buttonParams.width = (screenWidth / 4) * minutes / 60 - dpToPixels(5);
                                buttonParams.height = (screenHeight - dpToPixels(115)) / 5 - dpToPixels(5);
                                buttonParams.setMargins(textMargin, ((screenHeight - dpToPixels(115)) / 5) * (rowIndex) - (screenHeight - dpToPixels(115)) / 5 + dpToPixels(35), 0, 0);
                                button.setLayoutParams(buttonParams);
                                // The next button starts where this one's full span ends. The 5dp
                                // width cut leaves a visible gap between buttons.
                                textMargin = textMargin + (minutes * (screenWidth / 4)) / 60;
                            } else {
                                // Later programs use their own full length, from start to end.
                                int minutes = minutesBetween(startDate, endDate);
                                FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                buttonParams.width = (screenWidth / 4) * minutes / 60 - dpToPixels(5);
                                buttonParams.height = (screenHeight - dpToPixels(115)) / 5 - dpToPixels(5);
                                buttonParams.setMargins(textMargin, ((screenHeight - dpToPixels(115)) / 5) * (rowIndex) - (screenHeight - dpToPixels(115)) / 5 + dpToPixels(35), 0, 0);
                                button.setLayoutParams(buttonParams);
                                textMargin = textMargin + (minutes * (screenWidth / 4)) / 60;
                                button.setBackgroundColor(Color.parseColor("#032E4F"));
                            }

                            button.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_epg_list));
                            button.setTextSize(12);
                            button.setPadding(dpToPixels(5), 0, 0, 0);
                            button.setGravity(Gravity.CENTER);
                            button.setText(Config.decodeTitle(programTitle));
                            // The channel name is stored as the tag, so the click listener can
                            // tell which channel a button belongs to.
                            button.setTag(name);
                            epgHolder.addView(button);
                            isDisplayed = true;
                        }
                    } else {
                        endsAfterStart = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }
        // If the last listing examined ended at or before startTime, the row is not kept.
        if(!endsAfterStart){
            rowIndex--;
        }
        //load next EPG
        try {
            // The channel index moves on before the lookup. If epgChannels has no entry at the new
            // index, getJSONObject throws and the chain stops there.
            if(channelIndex < maxChannels) {
                channelIndex++;
                currentChannel = epgChannels.getJSONObject(channelIndex);
                new EpgFetchTask().execute(currentChannel.getString("stream_id"),currentChannel.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Navigation is re-enabled after every row, whether or not that row was kept.
        nextButton.setEnabled(true);
        backButton.setEnabled(true);
    }



    /**
     * Takes the stream id and channel name as parameters 0 and 1. It fills the shared epgListings
     * field in the background and passes the name on to onPostExecute.
     */
    class EpgFetchTask extends AsyncTask<String, String, String> {
        String epgJson = "";
        protected String doInBackground(String... data) {
            // The listings are cleared before the request. A failed request or unreadable response
            // therefore leaves an empty array, and onPostExecute skips to the next channel.
            epgListings = null;
            epgListings = new JSONArray();
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(UrlEncoder.encode(account.getServerUrl()));
            urlBuilder.append("/player_api.php?username=");
            urlBuilder.append(UrlEncoder.encode(account.getUsername()));
            urlBuilder.append("&password=");
            urlBuilder.append(UrlEncoder.encode(account.getPassword()));
            urlBuilder.append("&action=get_short_epg&stream_id=");
            // Asks for at most 50 short-EPG entries for this stream.
            urlBuilder.append(data[0]);
            urlBuilder.append("&limit=50");

            HttpFetcher fetcher = new HttpFetcher();
            epgJson = fetcher.fetch(urlBuilder.toString());
            try {
                epgResponse = new JSONObject(epgJson);
                epgListings = new JSONArray(epgResponse.getString("epg_listings"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data[1];
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }


        /**
         * The first non-empty EPG sets startTime from its first listing and draws the header. Each
         * non-empty EPG then draws its row, which also starts the next fetch. An empty EPG moves
         * on to the next channel directly.
         */
        protected void onPostExecute(String name) {
            progressBar.setVisibility(View.INVISIBLE);
            // Read once: loadPrograms starts the next fetch, whose doInBackground resets epgListings.
            boolean hasListings = epgListings.length() > 0;
            if(hasListings) {
                if(firstLoad.equals("no")){
                    firstLoad = "yes";
                    try {
                        try {
                            currentProgram = epgListings.getJSONObject(0);
                            // The timeline is based on the first listing of the first channel that
                            // has any listings.
                            Date startDate = epgTimeFormat.parse(epgListings.getJSONObject(0).getString("start"));
                            startTime = dateTimeFormat.format(startDate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    buildTimeline();
                }
                loadPrograms("ab",name);
            }
            if (hasListings){
                Log.d("XCIPTV_TAG","EPG Length not empty");
            }else {
                Log.d("XCIPTV_TAG","EPG Length  empty");
                // This advance mirrors the one in loadPrograms. Without it, one channel with no
                // listings would stop the whole chain.
                if(channelIndex < maxChannels) {
                    channelIndex++;
                    try {
                        currentChannel = epgChannels.getJSONObject(channelIndex);
                        new EpgFetchTask().execute(currentChannel.getString("stream_id"),currentChannel.getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Fetches the live streams of the selected category, keeps those that carry an EPG channel id,
     * and starts the EPG chain at channel 0.
     */
    class StreamListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String all_json = "";
            streamMaps = new ArrayList<>();
            streamList = new JSONArray();
            // Spaces in categoryName are changed to %20 in the shared field. The category title
            // was already set from the unchanged name.
            categoryName = categoryName.replaceAll(" ","%20");

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(UrlEncoder.encode(account.getServerUrl()));
            urlBuilder.append("/player_api.php?username=");
            urlBuilder.append(UrlEncoder.encode(account.getUsername()));
            urlBuilder.append("&password=");
            urlBuilder.append(UrlEncoder.encode(account.getPassword()));
            urlBuilder.append("&action=get_live_streams&category_id=");
            urlBuilder.append(categoryId);
            HttpFetcher fetcher = new HttpFetcher();
            all_json = fetcher.fetch(urlBuilder.toString());

            try {
                // If parsing fails, streamList keeps the empty array set above, so no channels are
                // built.
                streamList = new JSONArray(all_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            channelEntry = null;
            epgChannels = new JSONArray();
            for (int i = 0; i < streamList.length(); i++) {
                try {
                    JSONObject all = streamList.getJSONObject(i);
                    // Streams whose epg_channel_id reads as the text "null" are left out, because
                    // they have no guide to show.
                    if(all.getString("epg_channel_id").equals("null") || all.getString("epg_channel_id") == null){
                        continue;
                    }else {
                        channelEntry = new JSONObject();
                        channelEntry.put("stream_id" , all.getString("stream_id"));
                        channelEntry.put("name" , all.getString("name"));
                        epgChannels.put(channelEntry);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            currentChannel = null;
            currentChannel = new JSONObject();
                try {
                    // The chain restarts at index 0 for each new stream list. If no channel
                    // qualified, the lookup throws and nothing is fetched.
                    channelIndex = 0;
                    currentChannel = epgChannels.getJSONObject(channelIndex);
                    new EpgFetchTask().execute(currentChannel.getString("stream_id"),currentChannel.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }
    /**
     * Fetches the live categories, keeps only the names in the filter list when the filter status
     * is "Yes", and builds the upper-cased name list for the adapter.
     */
    private class CategoryListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String jsonString = "";
            categories = new JSONArray();
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(UrlEncoder.encode(account.getServerUrl()));
            urlBuilder.append("/player_api.php?username=");
            urlBuilder.append(UrlEncoder.encode(account.getUsername()));
            urlBuilder.append("&password=");
            urlBuilder.append(UrlEncoder.encode(account.getPassword()));
            urlBuilder.append("&action=get_live_categories");
            HttpFetcher fetcher = new HttpFetcher();
            jsonString = fetcher.fetch(urlBuilder.toString());
            try {
                categories = null;
                categories = new JSONArray(jsonString);
                // The filter compares upper-cased names with the upper-cased filterNames. If the
                // filter fetch failed, filterStatus is not "Yes" and every category is kept.
                if("Yes".equals(filterStatus)) {
                    categoryMaps = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject jsonObject = categories.getJSONObject(i);
                        if (Arrays.asList(filterNames).contains(jsonObject.getString("category_name").toUpperCase())) {
                            HashMap<String, String> itemMap = new HashMap<>();
                            itemMap.put("category_id", jsonObject.getString("category_id"));
                            itemMap.put("category_name", jsonObject.getString("category_name"));
                            itemMap.put("parent_id", jsonObject.getString("parent_id"));
                            categoryMaps.add(itemMap);
                        }
                    }
                    // The kept maps are turned back into a JSONArray, so the code below reads
                    // filtered and unfiltered results the same way.
                    categories = new JSONArray(categoryMaps);
                }
                // categoryNames holds one entry per category, in the same order as the categories
                // array.
                categoryNames = new String[categories.length()];
                for (int i = 0; i < categories.length(); i++) {
                    try {
                        JSONObject jsonObject = categories.getJSONObject(i);
                        categoryNames[i] = jsonObject.getString("category_name").toUpperCase();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A failed request or response lists no categories.
                categories = new JSONArray();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            try {
                // The first category is selected by default, and setupCategoryList loads its
                // streams. Without one there is nothing to list or load.
                categoryName = categories.getJSONObject(0).getString("category_name");
                // The selected category name is also stored in Config.CAT_NAME, where code outside
                // this activity can read it.
                Config.CAT_NAME = categoryName;
                categoryId = categories.getJSONObject(0).getString("category_id");
                categoryTitle.setText(categoryName);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            setupCategoryList();
        }
    }

    /**
     * Fetches the category filter from the service at Config.apiBaseUrl. It must finish before the
     * category task runs, because that task reads filterStatus and filterNames.
     */
    private class FilterListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String gFilterJson = "";
            filterList = new JSONArray();
            // The customer and app ids come from the saved preferences, and the app key is
            // URL-encoded. The request asks for the filter of type Live.
            final String FILTER_URL = Config.apiBaseUrl +
                    "ApiIPTV.php?tag=gfilter"
                    + "&userid=" + prefs.getString("customerid", null)
                    + "&aid=" + prefs.getString("appid", null)
                    +"&l="+UrlEncoder.encode(Config.appKey)
                    + "&t=Live";
            HttpFetcher fetcher = new HttpFetcher();
            gFilterJson = fetcher.fetch(FILTER_URL);

            try {
                JSONObject dataObject = new JSONObject(gFilterJson);
                // The status is read before the filter array. If the array is missing or broken,
                // filterStatus may already be set while filterNames is left unset.
                filterStatus = dataObject.getString("status");
                filterList = null;
                filterList = new JSONArray(dataObject.getString("filter"));
                filterNames = new String[filterList.length()];
                for (int i = 0; i < filterList.length(); i++) {
                    try {
                        JSONObject jsonObject = filterList.getJSONObject(i);
                        filterNames[i] = jsonObject.getString("category").toUpperCase();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);

            // The categories are requested only now, after the filter fields are set.
            new CategoryListTask().execute();
        }
    }
}
