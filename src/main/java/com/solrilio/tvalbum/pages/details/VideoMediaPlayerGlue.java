package com.solrilio.tvalbum.pages.details;

import android.app.Activity;

import androidx.leanback.media.PlaybackTransportControlGlue;
import androidx.leanback.media.PlayerAdapter;

/**
 * 详情页背景视频的播放控制。Title, subtitle and the player adapter come from
 * PlaybackTransportControlGlue.
 */
public class VideoMediaPlayerGlue<T extends PlayerAdapter> extends PlaybackTransportControlGlue<T> {

    public VideoMediaPlayerGlue(Activity context, T impl) {
        super(context, impl);
    }
}
