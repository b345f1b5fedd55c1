/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Wrapping media source: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.i;

public class z implements B {

    final B source;

    public z(B source) {
        this.source = source;
    }
}
