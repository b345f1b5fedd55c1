/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Random track selection: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.k;

public class j {

    public static class a_2 implements l.a_2 {
    }
}
