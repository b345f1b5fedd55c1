/*
 * Prepares each test's input: a PanelServer on loopback, reset Config statics and, through setUp,
 * a saved account with preferences. waitFor keeps the main looper running while a condition is
 * polled.
 */
package com.synolix.xciptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.util.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import panel.PanelServer;

/** Input as the program gets it: the panel stand-in on loopback, a saved account and the preferences. */
public final class TestSupport {

    /**
     * Started on the first panelUrl() call and kept for every later call in the same JVM.
     */
    private static PanelServer panel;

    private TestSupport() {
    }

    public static String panelUrl() throws IOException {
        if (panel == null) {
            // Port 0 lets the system pick a free port; the returned URL has no trailing slash, so
            // callers add "/" or a path.
            panel = PanelServer.start(0, Paths.get("stubs/panel/data"));
        }
        return "http://127.0.0.1:" + panel.port();
    }

    /** A fresh install: no account, no preferences, the panel on loopback. */
    public static Context freshInstall() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Config fields are static, so each value a test may change is reset; apiBaseUrl ends in
        // "/" for the API path appended to it.
        Config.apiBaseUrl = panelUrl() + "/";
        Config.processRunning = 0;
        Config.skipCategoryFilter = "no";
        Config.activeAccountId = 1;
        // Creates /data/data on the test machine so the EPG file under it can be written, then
        // deletes any epg.xml a previous test left.
        new File("/data/data").mkdirs();
        epgFile().delete();
        return context;
    }

    public static Context setUp(String password) throws IOException {
        Context context = freshInstall();
        // Account id 1 matches Config.activeAccountId; the password is a parameter so a test can
        // save wrong credentials.
        new AccountStore(context).saveAccount(1, panelUrl(), "viewer", password);
        context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE).edit()
                .putString("streamFormat", "ts").putString("customerid", "77").putString("appid", "5").commit();
        return context;
    }

    public static File epgFile() {
        return new File("/data/data/" + Config.packageName + "/epg.xml");
    }

    public static long count(SQLiteOpenHelper db, String table) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the main looper's pending messages before checking, so results posted by
        // background threads count. It gives up with an AssertionError after 20 s of wall time.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
