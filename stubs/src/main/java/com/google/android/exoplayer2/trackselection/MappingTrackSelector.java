/*
 * Stand-in for ExoPlayer 2.9's MappingTrackSelector (that version is not served; it decodes and renders video).
 * Called members only: what the renderers of a prepared source were given.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {

    public static class MappedTrackInfo {
        private final int rendererCount;

        MappedTrackInfo(int rendererCount) {
            this.rendererCount = rendererCount;
        }

        public int getRendererCount() {
            return rendererCount;
        }

        // The stand-in gives each renderer one group of tracks.
        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return new TrackGroupArray(1);
        }
    }

    private MappedTrackInfo mappedTrackInfo;

    // The stand-in player's part: a prepared source maps its tracks to the renderers.
    public void mapTracks(int rendererCount) {
        mappedTrackInfo = new MappedTrackInfo(rendererCount);
    }

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return mappedTrackInfo;
    }
}
