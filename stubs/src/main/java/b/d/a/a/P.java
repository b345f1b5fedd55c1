/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Allocator: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a;

public class P {

    public static class b_2 {
    }
}
