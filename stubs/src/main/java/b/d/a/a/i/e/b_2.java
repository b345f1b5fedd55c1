/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * SmoothStreaming chunk source: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.i.e;

public class b_2 {

    public static class a_2 {

        public a_2(b.d.a.a.l.k.a_2 dataSourceFactory) {
        }
    }
}
