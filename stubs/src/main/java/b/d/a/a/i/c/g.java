/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * DASH media source: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.i.c;

import android.net.Uri;

import b.d.a.a.i.B;

public class g implements B {

    public static class c_2 {

        public c_2(j.a_2 chunkSourceFactory, b.d.a.a.l.k.a_2 manifestDataSourceFactory) {
        }

        public g a(Uri uri) {
            return new g();
        }
    }
}
