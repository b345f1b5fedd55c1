/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Adaptive track selection: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.k;

public class a_2 {

    public static class a_3 implements l.a_2 {

        public a_3() {
        }

        public a_3(b.d.a.a.l.q bandwidthMeter) {
        }
    }
}
