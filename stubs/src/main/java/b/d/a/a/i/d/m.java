/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * HLS media source: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.i.d;

import android.net.Uri;

import b.d.a.a.i.B;

public class m implements B {

    public static class a_2 {

        public a_2(b.d.a.a.l.k.a_2 dataSourceFactory) {
        }

        public a_2 a(e extractorFactory) {
            return this;
        }

        public m a(Uri uri) {
            return new m();
        }
    }
}
