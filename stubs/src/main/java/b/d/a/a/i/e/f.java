/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * SmoothStreaming media source: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.i.e;

import android.net.Uri;

import b.d.a.a.i.B;

public class f implements B {

    public static class a_2 {

        public a_2(b_2.a_2 chunkSourceFactory, b.d.a.a.l.k.a_2 manifestDataSourceFactory) {
        }

        public f a(Uri uri) {
            return new f();
        }
    }
}
