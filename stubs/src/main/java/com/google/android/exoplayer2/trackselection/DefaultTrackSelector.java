/*
 * Stand-in for ExoPlayer 2.9's DefaultTrackSelector (that version is not served; it decodes and renders video).
 * Called members only; it keeps which renderers are disabled.
 */
package com.google.android.exoplayer2.trackselection;

import android.util.SparseBooleanArray;

/**
 * Keeps only the per-renderer disabled flags, copied on build and buildUpon; the constructor
 * ignores its factory, and setParameters, unlike ExoPlayer's, makes no new track selection.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    public static class Parameters {
        final SparseBooleanArray disabled;

        Parameters(SparseBooleanArray disabled) {
            this.disabled = disabled;
        }

        public boolean getRendererDisabled(int rendererIndex) {
            return disabled.get(rendererIndex);
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(disabled.clone());
        }
    }

    public static class ParametersBuilder {
        private final SparseBooleanArray disabled;

        public ParametersBuilder() {
            this(new SparseBooleanArray());
        }

        ParametersBuilder(SparseBooleanArray disabled) {
            this.disabled = disabled;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            this.disabled.put(rendererIndex, disabled);
            return this;
        }

        public Parameters build() {
            return new Parameters(disabled.clone());
        }
    }

    private Parameters parameters = new ParametersBuilder().build();

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }
}
