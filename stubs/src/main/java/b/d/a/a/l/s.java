/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Data source factory: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.l;

import android.content.Context;

public class s implements k.a_2 {

    public s(Context context, q bandwidthMeter, k.a_2 baseFactory) {
    }

    public s(Context context, k.a_2 baseFactory) {
    }
}
