/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Player factory: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a;

import android.content.Context;

public class l_2 {

    public static N a(Context context, i_2 renderersFactory, b.d.a.a.k.e trackSelector, g_2 loadControl) {
        return new N(renderersFactory.types, trackSelector);
    }
}
