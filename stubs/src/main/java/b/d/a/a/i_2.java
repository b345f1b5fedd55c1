/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Renderers factory: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a;

import android.content.Context;

public class i_2 {

    // Video, audio, text and metadata renderers.
    final int[] types = {2, 1, 3, 4};

    public i_2(Context context, int extensionRendererMode) {
    }
}
