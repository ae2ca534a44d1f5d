/*
 * Checks two zone screens built directly, without a login. In the activity zone, selecting a row
 * of an eight-row left list reloads a NoticeFragment. In the live zone, tabs refill the list while
 * a details fragment plays the selected row's video. Both tests wait on views and fragment fields
 * that the screens fill asynchronously.
 */
package com.solrilio.tvalbum.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZoneTest extends AppTest {

    @Test
    public void selectingAnActivityRowShowsItsNotice() {
        ActivityZoneActivity zone = Robolectric.buildActivity(ActivityZoneActivity.class).setup().get();
        VerticalGridView rows = zone.findViewById(R.id.vgv_left_list);
        NoticeFragment notice = zone.fragment;
        // Both conditions are needed, since rows can be laid out before the first notice has
        // loaded into the scroll view.
        waitFor("the first notice", () -> rows.getChildCount() > 0 && notice.mScrollView.getVisibility() == View.VISIBLE);
        assertEquals(8, rows.getAdapter().getItemCount());

        // As while it loads: another row brings the notice back.
        notice.mScrollView.setVisibility(View.GONE);
        // The scroll view was hidden above, so its turning visible again can only come from the
        // load for row 5, with the loading view shown in between.
        rows.setSelectedPosition(5);
        waitFor("the loading view", () -> notice.mLoading.getVisibility() == View.VISIBLE);
        waitFor("the notice of row 5", () -> notice.mScrollView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notice.mLoading.getVisibility());
        // The same fragment instance stays in the container, so a row change reloads it rather
        // than replacing it.
        assertSame(notice, zone.getSupportFragmentManager().findFragmentById(R.id.content_container));
    }

    @Test
    public void theFirstLiveRowAlreadyPlaysAndTabsRefillTheList() {
        LiveZoneActivity live = Robolectric.buildActivity(LiveZoneActivity.class).setup().get();
        waitFor("the live details", () -> live.mLiveDetailsFragment != null);
        VideoView video = live.mLiveDetailsFragment.mVideoView;
        // Waits for layout so the video view has a size before playing is checked.
        waitFor("the details pane laid out", () -> video.getWidth() > 0);
        assertSame(live.mLiveDetailsFragment, live.getSupportFragmentManager().findFragmentById(R.id.details_container));
        assertTrue(video.isPlaying());
        assertEquals("http://image.videohost.example/public-retailer-default.mp4", shadowOf(video).getVideoURIString());

        // Each tab, 直播购物 at first, fills the list with its eight rows.
        HorizontalGridView tabs = live.findViewById(R.id.hgv_tab);
        assertEquals(2, tabs.getAdapter().getItemCount());
        // The list holds integers equal to their positions; item 7 being 7 shows the first tab's
        // eight rows are in place.
        assertEquals(7, live.mListAdapter.get(7));
        // Item 0 is overwritten with a string, so finding Integer 0 there again proves the second
        // tab refilled the list.
        live.mListAdapter.replace(0, "直播购物");
        tabs.setSelectedPosition(1);
        waitFor("培训直播's list", () -> Integer.valueOf(0).equals(live.mListAdapter.get(0)));
        assertEquals(8, live.mListAdapter.size());
        // Stopping first means isPlaying can only turn true again from the row 3 selection.
        video.stopPlayback();
        ((VerticalGridView) live.findViewById(R.id.vgv_left_list)).setSelectedPosition(3);
        waitFor("row 3's video", video::isPlaying);
        assertTrue(video.getHeight() > 0);
        // The same VideoView plays the new row, so the details fragment is not recreated.
        assertSame(video, live.mLiveDetailsFragment.mVideoView);
    }
}
