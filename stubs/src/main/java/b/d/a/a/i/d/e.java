/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * HLS extractor factory: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.i.d;

public class e {

    public e(int flags) {
    }
}
