/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Load control: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a;

public class g_2 {

    public static class a_2 {

        public a_2 a(int minBufferMs, int maxBufferMs, int playbackBufferMs, int rebufferMs) {
            return this;
        }

        public g_2 a() {
            return new g_2();
        }
    }
}
