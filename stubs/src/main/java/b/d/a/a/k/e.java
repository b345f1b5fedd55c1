/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Track selector: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a.k;

import android.util.SparseBooleanArray;

public class e extends i {

    // Parameters: which renderers are disabled.
    public static class c_2 {
        final SparseBooleanArray disabled;

        c_2(SparseBooleanArray disabled) {
            this.disabled = disabled;
        }

        public boolean a(int rendererIndex) {
            return disabled.get(rendererIndex);
        }

        public d_2 a() {
            return new d_2(disabled.clone());
        }
    }

    public static class d_2 {
        private final SparseBooleanArray disabled;

        public d_2() {
            this(new SparseBooleanArray());
        }

        d_2(SparseBooleanArray disabled) {
            this.disabled = disabled;
        }

        public d_2 a(int rendererIndex, boolean disabled) {
            this.disabled.put(rendererIndex, disabled);
            return this;
        }

        public c_2 a() {
            return new c_2(disabled.clone());
        }
    }

    private c_2 parameters = new d_2().a();

    public e(l.a_2 trackSelectionFactory) {
    }

    public void a(c_2 parameters) {
        this.parameters = parameters;
    }

    public c_2 e() {
        return parameters;
    }
}
