/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * DASH chunk source: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.i.c;

public class j {

    public static class a_2 {

        public a_2(b.d.a.a.l.k.a_2 dataSourceFactory) {
        }
    }
}
