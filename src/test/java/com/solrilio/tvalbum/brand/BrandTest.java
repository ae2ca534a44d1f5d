/*
 * Tests the brand screens under Robolectric by driving them the way a TV remote would.
 * BrandActivity's tabs refill a product grid, and reaching the last row of a batch appends the
 * next one. Its preview video switches between full screen and its box. BrandingActivity's tabs
 * switch the pages of a pager. The tests move focus with the View-based press below and with an
 * inherited press that takes an activity and a key code, then poll with waitFor until the screen
 * reaches the state they assert.
 */
package com.solrilio.tvalbum.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.home.Column4GridFragment;
import com.solrilio.tvalbum.home.TvHomeActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrandTest extends AppTest {

    /** What the remote's arrow key does: the focus moves to the view found in that direction. */
    static void press(View grid, int direction) {
        // Both findFocus and focusSearch can return null, if nothing in the grid holds focus or no
        // view lies in that direction; the chained call then throws a NullPointerException and the
        // test fails there.
        grid.findFocus().focusSearch(direction).requestFocus(direction);
        // The condition is already true, so the wait ends on its first check; the call is there
        // only for the settling its label names.
        waitFor("the focus to settle", () -> true);
    }

    @Test
    public void tabsRefillTheGridTheLastRowLoadsMoreAndATileOpensItsPicture() throws Exception {
        // The home screen's entries row is reached through a full login bound to the test company.
        TvHomeActivity home = login(COMPANY_ID).get();
        ((ViewGroup) home.findViewById(R.id.ll_entries)).getChildAt(4).performClick();
        // Window focus is given before any focus moves, as a device would give it once the screen
        // is shown.
        BrandActivity brand = nextActivity(home, BrandActivity.class).windowFocusChanged(true).get();
        HorizontalGridView tabs = brand.findViewById(R.id.hgv_category);
        VerticalGridView grid = brand.vgvProduct;
        waitFor("the tiles", () -> grid.getChildCount() > 0);
        // The first batch brings 8 tabs and 12 tiles.
        assertEquals(8, tabs.getAdapter().getItemCount());
        assertEquals(12, brand.mAdapter.size());

        // Two rows down is the batch's last row: 12 more tiles follow it, once, and the selected
        // tile stays where it is.
        grid.requestFocus();
        press(grid, View.FOCUS_DOWN);
        press(grid, View.FOCUS_DOWN);
        waitFor("the next batch", () -> brand.mAdapter.size() == 24);
        waitFor("the grid to settle", () -> true);
        // Worked trace: focus starts on tile 0, and the two DOWN presses land on 4 and then 8, so
        // tiles sit in rows of four. Tile 8 therefore begins the third and last row of the first
        // 12, and it is still selected after the batch grows to 24.
        assertEquals(8, grid.getSelectedPosition());
        assertEquals(24, brand.mAdapter.size());

        View tile = grid.findFocus();
        // The focused tile's tag is the key that the details picture's controller must carry.
        tile.performClick();
        DetailsActivity details = nextActivity(brand, DetailsActivity.class).get();
        SimpleDraweeView picture = details.findViewById(R.id.sdv);
        assertTrue(String.valueOf(picture.getController()).contains(tile.getTag().toString()));

        // Back at the first row, the remote's UP leaves the grid for the tabs; another tab brings
        // one batch again.
        press(grid, View.FOCUS_UP);
        // Two UPs take the selection from tile 8 back to tile 4 and then to tile 0 in the first
        // row.
        press(grid, View.FOCUS_UP);
        // Here the first argument is an activity, so this is the inherited key press, not the
        // View-based one above.
        press(brand, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(tabs.hasFocus());
        tabs.setSelectedPosition(2);
        // Choosing a different tab drops the 24 loaded tiles and starts again from a single batch
        // of 12.
        waitFor("the refilled grid", () -> brand.mAdapter.size() == 12);
    }

    @Test
    public void centreKeyPlaysThePreviewFullScreenAndBackReturnsItToItsBoxThenLeaves() {
        // Built without an intent, the activity starts with the preview path asserted below.
        BrandActivity brand = Robolectric.buildActivity(BrandActivity.class).setup().get();
        VideoView video = brand.videoView;
        View box = (View) video.getParent();
        ViewGroup.MarginLayoutParams frame = (ViewGroup.MarginLayoutParams) ((View) box.getParent()).getLayoutParams();
        assertEquals("http://media.example/public-retailer-default.mp4", shadowOf(video).getVideoPath());
        video.requestFocus();
        // The key is sent to the activity as a whole, with the video holding focus.
        brand.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, brand.findViewById(R.id.ib_video_play).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, box.getLayoutParams().height);
        // A sum of zero here stands for all three margins having been cleared for full screen.
        assertEquals(0, frame.leftMargin + frame.topMargin + frame.rightMargin);

        // 500x300dp with 24dp margins at density 2
        brand.onBackPressed();
        // The first back press only leaves full screen and keeps the activity open.
        assertFalse(brand.isFinishing());
        assertEquals(1000, box.getLayoutParams().width);
        assertEquals(600, box.getLayoutParams().height);
        assertEquals(48, frame.leftMargin);
        brand.onBackPressed();
        // Only the second back press, made once the video is back in its box, finishes the screen.
        assertTrue(brand.isFinishing());
    }

    @Test
    public void brandingTabsSwitchThePagesAndTheGridHandsFocusBackToTheTabs() {
        BrandingActivity branding = Robolectric.buildActivity(BrandingActivity.class).setup().get();
        HorizontalGridView tabs = branding.findViewById(R.id.hgv_tab);
        // At first only the brand page's fragment exists; the second tab's fragment is created
        // only when that tab is chosen.
        waitFor("the brand page", () -> branding.getSupportFragmentManager().getFragments().size() == 1);
        assertTrue(branding.getSupportFragmentManager().getFragments().get(0) instanceof BrandFragment);

        tabs.setSelectedPosition(1);
        // Both conditions are checked together, because the pager can switch pages before it has
        // added the new fragment.
        waitFor("the product grid", () -> branding.mPager2.getCurrentItem() == 1
                && branding.getSupportFragmentManager().getFragments().size() == 2);
        Column4GridFragment products = (Column4GridFragment) branding.getSupportFragmentManager().getFragments().get(1);
        assertEquals(15, products.mAdapter.size());
        waitFor("the product tiles", () -> products.mVerticalGridView.getChildCount() > 0);
        products.mVerticalGridView.getChildAt(0).requestFocus();
        // UP from the first product tile leaves the grid and lands on the tab row itself, not on
        // another tile.
        assertSame(tabs, products.mVerticalGridView.findFocus().focusSearch(View.FOCUS_UP));

        tabs.setSelectedPosition(0);
        // Choosing tab 0 again switches back to the first page.
        waitFor("the brand page again", () -> branding.mPager2.getCurrentItem() == 0);
    }
}
