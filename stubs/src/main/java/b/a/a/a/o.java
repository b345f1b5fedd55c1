/*
 * Stand-in for the shortened-name request library's request queue; it hands the work on to
 * com.android.volley's RequestQueue.
 */
package b.a.a.a;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class o {

    private static o instance;
    private final Context context;
    private final RequestQueue queue;

    private o(Context context) {
        this.context = context;
        queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    // One queue for the application.
    public static synchronized o a(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.queue.stop();
            }
            instance = new o(context.getApplicationContext());
        }
        return instance;
    }

    public <T> Request<T> a(Request<T> request) {
        return queue.add(request);
    }
}
