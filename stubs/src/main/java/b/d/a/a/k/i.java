/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Mapping track selector: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.k;

public abstract class i {

    // The groups of tracks that one renderer can play; b is their number.
    public static class b_3 {
        public final int b;

        b_3(int length) {
            b = length;
        }
    }

    // What the renderers of a prepared source were given.
    public static class a_2 {
        private final int rendererCount;

        a_2(int rendererCount) {
            this.rendererCount = rendererCount;
        }

        public int a() {
            return rendererCount;
        }

        public b_3 c(int rendererIndex) {
            return new b_3(1);
        }
    }

    private a_2 mappedTrackInfo;

    // A prepared source gives each renderer one group of tracks.
    public void a(int rendererCount) {
        mappedTrackInfo = new a_2(rendererCount);
    }

    public a_2 c() {
        return mappedTrackInfo;
    }
}
