/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Media source factory: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.i;

public class M {
}
