/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Data source: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.l;

public interface k {

    interface a_2 {
    }
}
