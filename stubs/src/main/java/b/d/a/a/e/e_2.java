/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Extractors factory: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.e;

public class e_2 {

    public e_2 a(int flags) {
        return this;
    }

    public e_2 b(int flags) {
        return this;
    }
}
