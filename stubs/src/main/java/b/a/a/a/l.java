/*
 * Stand-in for the shortened-name request library's JSON object request; volley's
 * JsonObjectRequest does the work.
 */
package b.a.a.a;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class l extends JsonObjectRequest {

    public l(int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
