/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Progressive media source: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.i;

import android.net.Uri;

public class x implements B {

    public static class a_2 {

        public a_2(b.d.a.a.l.k.a_2 dataSourceFactory) {
        }

        public a_2 a(b.d.a.a.e.e_2 extractorsFactory) {
            return this;
        }

        public x a(Uri uri) {
            return new x();
        }
    }
}
