/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * HTTP data source: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.l;

public interface y extends k {

    interface b_2 extends k.a_2 {
    }
}
