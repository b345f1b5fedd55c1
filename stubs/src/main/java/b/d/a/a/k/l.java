/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Track selection: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.k;

public interface l {

    interface a_2 {
    }
}
