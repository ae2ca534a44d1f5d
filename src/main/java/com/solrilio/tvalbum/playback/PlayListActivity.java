/*
 * Shows the playback service's track list as a one-column leanback grid that marks the current
 * track, with play/pause, next and previous buttons, the current title and a disc image that spins
 * while playing. initData takes the service from the application object and registers this screen
 * as its state listener; initView builds the list and controls, and execTask fills the list from
 * the service. Clicks only call into the service, which answers with onPlayStateChange(index,
 * state); that callback rewrites the title, redraws every row, swaps the play icon and starts or
 * stops the spin. Row clicks and that callback use mPlaybackService without a null check, so they
 * rely on initData having found it.
 */
package com.solrilio.tvalbum.playback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.utils.Logs;

import java.util.List;
import java.util.Map;

public class PlayListActivity extends BaseActivity implements PlaybackService.PlayStateChangeListener {

    public ArrayObjectAdapter mAdapter;
    public PlaybackService mPlaybackService;
    public ValueAnimator animator;

    public TextView mTvSongTitle;
    public ImageButton mIbPlay;
    public ImageButton mIbForward;
    public ImageButton mIbBackward;
    public ImageView mIvRotate;

    public static void start(Context context) {
        Intent starter = new Intent(context, PlayListActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service outlives the screen: it stops calling it, and the disc stops turning.
        if(mPlaybackService != null) {
            mPlaybackService.mPlayStateChangeListeners.remove(this);
        }
        stopRotateAnim();
    }

    @Override
    public void initData() {
        super.initData();

        // Can be null; the guarded calls below then skip, leaving an empty list and buttons that
        // do nothing.
        mPlaybackService = YmtApplication.sSelf.getPlaybackService();
        if(mPlaybackService != null) {
            // From here on, every play, pause and track change made through the service redraws
            // this screen, until onDestroy removes it.
            mPlaybackService.registerPlayStateChangeListener(this);
        }
    }

    @Override
    public void initView() {
        // Set before the findViewById calls below, which would otherwise find nothing.
        setContentView(R.layout.activity_play_list);
        super.initView();

        VerticalGridView vgvLeftList = findViewById(R.id.vgv_left_list);
        vgvLeftList.setNumColumns(1);
        // Items are the service's own track maps; each row shows the title and a marker for the
        // current track.
        mAdapter = new ArrayObjectAdapter(new Presenter() {

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_play_list, viewGroup, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag was set in onBindViewHolder to the item's KEY_POSITION, which
                        // the service numbers to match list index, so it goes straight to
                        // playSongList.
                        int index = (Integer) v.getTag();
                        mPlaybackService.playSongList(index);

                        // Rebinding every row makes each one re-test its index against the new
                        // current index, which moves the marker.
                        mAdapter.notifyItemRangeChanged(0, mAdapter.size());
                    }
                });
                return new Presenter.ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, Object o) {
                Map<String, Object> musicItem = (Map<String, Object>) o;
                // Stored as Integer by the service and unboxed here; the tag lets the click
                // listener, made once per view, find whichever item is bound now.
                int index = (int)musicItem.get(PlaybackService.KEY_POSITION);
                viewHolder.view.setTag(index);

                TextView tvTitle = viewHolder.view.findViewById(R.id.tv_title);
                tvTitle.setText((String)musicItem.get(PlaybackService.KEY_MEDIA_TITLE));

                View ivCurrentPlay = viewHolder.view.findViewById(R.id.iv_current_play);
                // Example: with current index 2, row 2 shows the marker and every other row hides
                // it with GONE, so the icon takes no space there.
                if(index == mPlaybackService.getGuidePlayIndex() && mPlaybackService != null) {

                    Logs.logd("onBindViewHolder: ", index + ">" + mPlaybackService.getGuidePlayIndex());
                    ivCurrentPlay.setVisibility(View.VISIBLE);
                }else{
                    ivCurrentPlay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onUnbindViewHolder(ViewHolder viewHolder) {
            }
        });
        // A null presenter selector leaves the adapter's single presenter in charge of every row.
        vgvLeftList.setAdapter(new ItemBridgeAdapter(mAdapter, null));
        vgvLeftList.setItemSpacing((int)getResources().getDimension(R.dimen.home_external_margin));

        initPlayerController();
    }

    @Override
    public void execTask() {
        if(mPlaybackService != null) {
            List<Map<String, Object>> mediaList = mPlaybackService.getMediaList();
            if(mediaList != null) {
                // Inserts at position 0 the same map objects the service holds, so titles and
                // positions stay shared with it.
                mAdapter.addAll(0, mediaList);
            }
        }
    }

    private void initPlayerController() {

        mTvSongTitle = findViewById(R.id.tv_song_title);

        mIbPlay = findViewById(R.id.ib_play);
        mIbPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mPlaybackService == null) {
                    return;
                }
                // Maps the current state to its toggle: not yet played starts the current track,
                // playing pauses, paused resumes. The icon and spin change only when the service
                // reports back through onPlayStateChange.
                int playState =  mPlaybackService.getPlayState();
                switch (playState) {
                    case PlaybackService.PLAYER_STATE_UNPLAY:
                        if(mPlaybackService != null) {
                            mPlaybackService.autoPlay();
                        }
                        break;
                    case PlaybackService.PLAYER_STATE_PLAYED:
                        if(mPlaybackService != null) {
                            mPlaybackService.pause();
                        }
                        break;
                    case PlaybackService.PLAYER_STATE_PAUSE:
                        if(mPlaybackService != null) {
                            mPlaybackService.resume();
                        }
                        break;
                }
            }
        });

        mIbForward = findViewById(R.id.ib_forward);
        mIbForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward(v);
            }
        });

        mIbBackward = findViewById(R.id.ib_backward);
        mIbBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backward(v);
            }
        });

        mIvRotate = findViewById(R.id.iv_rotate);

        if(mPlaybackService != null) {
            // Listeners fire only on changes, so this syncs title, icon, marker and spin with
            // whatever the service was already doing when the screen opened.
            onPlayStateChange(mPlaybackService.getGuidePlayIndex(), mPlaybackService.getPlayState());
        }
    }



    private void startRotateAnim(){
        // Repeated PLAYED reports, one per track change, keep the running animator instead of
        // stacking another.
        if(animator != null && animator.isStarted()) {
            return;
        }

        // The level climbs linearly from 0 to 10000 over 10000 ms and restarts forever, sweeping
        // the drawable's full level range once every 10 seconds; at 2.5 s the level is 2500.
        animator = ValueAnimator.ofInt(0, 10000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                mIvRotate.getDrawable().setLevel(value);
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(10000);
        animator.start();
    }

    private void stopRotateAnim() {
        if(animator != null) {
            // Cancel leaves the drawable at its last level; the next start builds a new animator
            // from 0.
            animator.cancel();
        }
    }

    public void forward(View view) {
        if(mPlaybackService != null) {
            mPlaybackService.playForward();
        }
    }

    public void backward(View view) {
        if(mPlaybackService != null) {
            mPlaybackService.playBackward();
        }
    }

    @Override
    public void onPlayStateChange(int guidePlayIndex, int playerState) {


        Logs.logd("onPlayStateChange: ", guidePlayIndex + ">" + playerState);

        // The title is looked up by index in the service's list, so guidePlayIndex must lie within
        // it.
        List<Map<String, Object>> mediaList = mPlaybackService.getMediaList();
        if(mediaList != null) {
            Map<String, Object> musicItem = mediaList.get(guidePlayIndex);
            mTvSongTitle.setText((String)musicItem.get(PlaybackService.KEY_MEDIA_TITLE));
        }
        // Same full redraw as a row click, so changes from next, previous or auto-advance also
        // move the marker.
        mAdapter.notifyItemRangeChanged(0, mAdapter.size());

        // UNPLAY and PAUSE share the idle look. The service reports PLAYED as soon as a track
        // starts preparing, so the disc spins before sound begins.
        switch (playerState) {
            case PlaybackService.PLAYER_STATE_UNPLAY:
            case PlaybackService.PLAYER_STATE_PAUSE:
                mIbPlay.setImageResource(R.drawable.ic_play);
                stopRotateAnim();
                break;
            case PlaybackService.PLAYER_STATE_PLAYED:
                mIbPlay.setImageResource(R.drawable.ic_pause);
                startRotateAnim();
                break;
        }
    }

}
