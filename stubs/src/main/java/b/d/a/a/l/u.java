/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * HTTP data source factory: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.l;

public class u implements y.b_2 {

    public u(String userAgent, q bandwidthMeter, int connectTimeoutMs, int readTimeoutMs, boolean allowCrossProtocolRedirects) {
    }

    public u(String userAgent, q bandwidthMeter) {
    }
}
