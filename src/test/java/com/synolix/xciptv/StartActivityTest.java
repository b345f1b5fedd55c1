/*
 * Robolectric test of the first run from a fresh install: StartActivity takes the panel URL and
 * credentials, saves them, starts UpdateContents and EPGActivity, and finishes. The test then
 * builds both started activities itself and waits for the download to fill the database and write
 * the EPG file. Finally it launches StartActivity again to check that it goes straight to the
 * guide.
 */
package com.synolix.xciptv;

import static com.synolix.xciptv.TestSupport.count;
import static com.synolix.xciptv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.play.infinity.R;
import com.synolix.xciptv.database.ChannelDatabase;
import com.synolix.xciptv.epg.EPGActivity;
import com.synolix.xciptv.updatecontents.UpdateContents;
import com.synolix.xciptv.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void firstStartSavesTheAccountDownloadsAndOpensTheGuideThenGoesStraightToIt() throws Exception {
        Context context = TestSupport.freshInstall();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.edit_server_url)).setText(TestSupport.panelUrl());
        ((EditText) start.findViewById(R.id.edit_username)).setText("viewer");
        ((EditText) start.findViewById(R.id.edit_password)).setText("secret1");
        start.findViewById(R.id.btn_save_account).performClick();
        assertTrue(start.isFinishing());
        assertEquals("ts", context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE).getString("streamFormat", null));

        // The download is started over the guide: the last started comes first.
        Intent update = shadowOf(start).getNextStartedActivity();
        Intent guide = shadowOf(start).getNextStartedActivity();
        assertEquals(EPGActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(UpdateContents.class.getName(), update.getComponent().getClassName());
        // Robolectric records started activities without launching them, so each is built from its
        // intent; the guide is created first and fills its category list while the download runs
        // on background threads.
        EPGActivity epg = Robolectric.buildActivity(EPGActivity.class, guide).setup().get();
        UpdateContents contents = Robolectric.buildActivity(UpdateContents.class, update).setup().get();
        waitFor(contents::isFinishing);
        // The download stored ten live streams and wrote epg.xml, which freshInstall deleted
        // beforehand.
        assertEquals(10, count(new ChannelDatabase(context), "live_streams"));
        assertTrue(TestSupport.epgFile().length() > 0);
        TextView category = epg.findViewById(R.id.txt_cat_name_cu);
        waitFor(() -> category.getText().toString().equals("News"));

        // With the account now saved, a new StartActivity finishes at once and opens the guide.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(EPGActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
