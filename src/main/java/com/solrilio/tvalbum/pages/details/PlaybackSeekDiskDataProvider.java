package com.solrilio.tvalbum.pages.details;

import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.widget.PlaybackSeekDataProvider;

/**
 * Seek positions spread over the media's duration, one every SEEK_INTERVAL_MS. It gives no
 * thumbnails, so seeking shows the times alone.
 */
public class PlaybackSeekDiskDataProvider extends PlaybackSeekDataProvider {
    public static final long SEEK_INTERVAL_MS = 10000;

    public long[] mSeekPositions;

    public PlaybackSeekDiskDataProvider(long duration, long interval) {
        int size = (int) (duration / interval) + 1;
        mSeekPositions = new long[size];
        for (int i = 0; i < size; i++) {
            mSeekPositions[i] = i * interval;
        }
    }

    @Override
    public long[] getSeekPositions() {
        return mSeekPositions;
    }

    /**
     * The duration is known only once the media is prepared, so the provider is set then.
     */
    public static void setDemoSeekProvider(final PlaybackTransportControlGlue glue) {
        if (glue.isPrepared()) {
            glue.setSeekProvider(new PlaybackSeekDiskDataProvider(glue.getDuration(), SEEK_INTERVAL_MS));
        } else {
            glue.addPlayerCallback(new PlaybackGlue.PlayerCallback() {
                @Override
                public void onPreparedStateChanged(PlaybackGlue playbackGlue) {
                    if (playbackGlue.isPrepared()) {
                        playbackGlue.removePlayerCallback(this);
                        glue.setSeekProvider(new PlaybackSeekDiskDataProvider(glue.getDuration(), SEEK_INTERVAL_MS));
                    }
                }
            });
        }
    }
}
