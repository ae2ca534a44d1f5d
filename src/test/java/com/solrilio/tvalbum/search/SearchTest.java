/*
 * Robolectric tests of the search screen that home's 搜索 entry opens. They cover the on-screen
 * keyboard that types a keyword, the four filter rows built from the server's options, the product
 * grid that pages results in, and the margin slide that brings the focused area into view. Key
 * presses and requestFocus move focus as a remote would, and the requests that the stub server
 * recorded show what was asked. The last test hosts the keyboard and matched-list fragments on
 * their own in a bare activity.
 */
package com.solrilio.tvalbum.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.details.DetailsTest;
import com.solrilio.tvalbum.filter.FilterDetailsActivity;
import com.solrilio.tvalbum.filter.FilterTest;
import com.solrilio.tvalbum.home.TvHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import albumstub.AlbumServer;

public class SearchTest extends AppTest {

    /** A TV has no touch mode, so the D-pad moves focus. */
    @Before
    public void remote() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    private static int slide(Search3Activity search) {
        // The page's start margin is its slide: 0 shows the keyboard, and each further step of
        // search_input_area_width to the left brings the next area in.
        return ((ViewGroup.MarginLayoutParams) search.mPageRoot.getLayoutParams()).getMarginStart();
    }

    /** From home's 搜索 entry, once the filter rows are there. */
    private Search3Activity open() throws Exception {
        ViewGroup entries = login(COMPANY_ID).get().findViewById(R.id.ll_entries);
        entries.getChildAt(8).performClick();
        // windowFocusChanged(true) gives the activity window focus, so requestFocus and key
        // presses act as they would on a focused window.
        Search3Activity search = nextActivity((FragmentActivity) entries.getContext(), Search3Activity.class).windowFocusChanged(true).get();
        // Four filter rows appear once the options have arrived.
        waitFor("the filter rows", () -> search.mFilterContainer.getChildCount() == 4);
        return search;
    }

    @Test
    public void keysTypeFilterRowsComeFromTheOptionsAndFocusSlidesThePage() throws Exception {
        Search3Activity search = open();
        List<String> firsts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // The first child of each row is its 不限 chip.
            firsts.add(((TextView) ((ViewGroup) search.mFilterContainer.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        assertEquals(Arrays.asList("不限推荐", "不限风格", "不限材质", "不限价位"), firsts);
        assertEquals(Arrays.asList("不限材质", "布艺", "真皮", "实木"), FilterTest.texts((ViewGroup) search.mFilterContainer.getChildAt(2)));

        VerticalGridView keyboard = search.findViewById(R.id.vgv_keyboard);
        // Key 0 types A and key 27 types 1, so the keyword reads A1; back then removes only the
        // last character.
        keyboard.getChildAt(0).performClick();
        keyboard.getChildAt(27).performClick();
        assertEquals("A1", search.mTvKeyword.getText().toString());
        search.findViewById(R.id.bt_back).performClick();
        assertEquals("A", search.mTvKeyword.getText().toString());

        // Focus in the matched list slides the page one width to the left, a filter chip slides it
        // two, and a key brings it back to zero.
        int width = (int) search.getResources().getDimension(R.dimen.search_input_area_width);
        View matched = ((ViewGroup) search.findViewById(R.id.vgv_matched)).getChildAt(0);
        View chip = ((ViewGroup) search.mFilterContainer.getChildAt(0)).getChildAt(1);
        View key = keyboard.getChildAt(4);
        matched.requestFocus();
        assertEquals(-width, slide(search));
        chip.requestFocus();
        assertEquals(-2 * width, slide(search));
        key.requestFocus();
        assertEquals(0, slide(search));
    }

    @Test
    public void openedForTheFilterThePageSlidesToTheFilterRows() throws Exception {
        TvHomeActivity home = login(COMPANY_ID).get();
        // Passing true opens the screen already slid to the filter rows, before any focus moves.
        Search3Activity.start(home, true);
        Search3Activity search = nextActivity(home, Search3Activity.class).get();
        assertEquals(-2 * (int) search.getResources().getDimension(R.dimen.search_input_area_width), slide(search));
    }

    @Test
    public void aTagPageThatFailedIsAskedAgain() throws Exception {
        ProductGridFragment grid = open().mMainGridFragment;
        // Each call asks the tags endpoint for one page; 日式 has 9 products, fewer than the 12 that
        // fill a page.
        grid.listProducts(COMPANY_ID, new ArrayList<>(Arrays.asList("日式")), 1, null);
        waitFor("日式's products", () -> grid.mList.size() == 9);
        // With the route removed, the stub fails tag requests until it is put back, and the grid
        // is left empty.
        AlbumServer.Route products = SERVER.mRoutes.remove("mapp/tvproducts4tags");
        grid.listProducts(COMPANY_ID, new ArrayList<>(Arrays.asList("北欧")), 1, null);
        waitFor("the failed page", () -> grid.mList.isEmpty());
        SERVER.route("mapp/tvproducts4tags", products);
        // The same call, made again with the route back, loads 北欧's first 12.
        grid.listProducts(COMPANY_ID, new ArrayList<>(Arrays.asList("北欧")), 1, null);
        waitFor("北欧's products", () -> grid.mList.size() == 12);
        // A later page that failed is asked again, as that page, when the last row is selected anew.
        SERVER.mRoutes.remove("mapp/tvproducts4tags");
        // Position 8 lies in the last row of the 12 loaded, which asks for page 2; that request
        // fails.
        grid.setSelectedPosition(8);
        // getPage stays at 1 after the failure, so the next try asks for page 2 again.
        waitFor("the failed second page", () -> !grid.mLoading && grid.getPage() == 1);
        SERVER.route("mapp/tvproducts4tags", products);
        // Selecting position 9 in the same row retries, and 24 items show that page 2 came in.
        grid.setSelectedPosition(9);
        waitFor("北欧's second page", () -> grid.mList.size() == 24);
        // The tag travels percent-encoded as UTF-8, together with page=2.
        assertTrue(SERVER.mRequests.toString().contains("tag_names=%E5%8C%97%E6%AC%A7&company_id=80&page=2"));
    }

    @Test
    public void typingSearchesWithTheChosenFilterPagesAndOpensTheChosenProduct() throws Exception {
        Search3Activity search = open();
        ProductGridFragment grid = search.mMainGridFragment;
        // 北欧, left in the style row as DOWN hides it.
        ((ViewGroup) search.mFilterContainer.getChildAt(1)).getChildAt(3).requestFocus();
        // DOWN leaves the style row and hides it, and the focused chip becomes the selected filter
        // listed in mLlSelectedFilter.
        press(search, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(Arrays.asList("北欧"), FilterTest.texts(search.mLlSelectedFilter));
        // "1": 18 of company 80's products carry 北欧 and a 1 in their name.
        ((VerticalGridView) search.findViewById(R.id.vgv_keyboard)).getChildAt(27).performClick();
        waitFor("the first page", () -> grid.mList.size() == 12);
        // The search request carries the keyword, the company, the chosen tag and page 1.
        assertTrue(SERVER.mRequests.contains("/album/mapp/searchbytags?name=1&company_id=80&filter=%E5%8C%97%E6%AC%A7&page=1"));
        // Position 8 is again in the last row, so page 2 loads and brings the total to the 18
        // matches.
        grid.setSelectedPosition(8);
        waitFor("the second page", () -> grid.mList.size() == 18);

        // Position 12 is the first product of page 2; its view holder has to exist before it can
        // be clicked.
        grid.setSelectedPosition(12);
        waitFor("the selection", () -> grid.mVerticalGridView.findViewHolderForAdapterPosition(12) != null);
        grid.mVerticalGridView.findViewHolderForAdapterPosition(12).itemView.performClick();
        FilterDetailsActivity details = nextActivity(search, FilterDetailsActivity.class).windowFocusChanged(true).get();
        // The labels read 13/18, the product's place within the whole result, so the details
        // screen knows both the total and the position.
        waitFor("简约双人床 01's details", () -> DetailsTest.labels(details).startsWith("北京·朝阳店8 (13/18) 1/"));
        // The details screen goes on from the page that the grid reached, by the same search.
        press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Page 3 comes after page 2, the last one the grid loaded.
        waitFor("page 3", () -> SERVER.mRequests.contains("/album/mapp/searchbytags?name=1&company_id=80&filter=%E5%8C%97%E6%AC%A7&page=3"));
    }

    @Test
    public void upMovesOnTheKeyboardLeftLeavesARowAndUpFromTheGridReopensIt() throws Exception {
        Search3Activity search = open();
        VerticalGridView keyboard = search.findViewById(R.id.vgv_keyboard);
        // Typing 1 fills the grid, so it can take focus later.
        keyboard.getChildAt(27).performClick();
        waitFor("the results", () -> search.mMainGridFragment.mList.size() == 12);
        ViewGroup style = (ViewGroup) search.mFilterContainer.getChildAt(1);
        // LEFT from the first chip of the style row leaves the filter rows for the matched list.
        style.getChildAt(0).requestFocus();
        press(search, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(search.findViewById(R.id.vgv_matched).hasFocus());

        // UP moves from key 7 to key 2 on the keyboard grid, and a second UP from there reaches
        // the back button.
        keyboard.getChildAt(7).requestFocus();
        press(search, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(keyboard.getChildAt(2).isFocused());
        press(search, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(search.findViewById(R.id.bt_back).isFocused());

        // Focusing the grid hides the style row; UP from the grid shows the row again and gives it
        // focus.
        search.mMainGridFragment.mVerticalGridView.requestFocus();
        assertEquals(View.GONE, style.getVisibility());
        press(search, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, style.getVisibility());
        assertTrue(style.hasFocus());
    }

    @Test
    public void keyboardAndMatchedListInAHost() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InputFragment input = InputFragment.newInstance();
        // Both fragments go into the same container in one transaction, with no Search3Activity
        // around them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, input)
                .add(android.R.id.content, MatchFragment.newInstance()).commitNow();
        // Idling runs any work the fragments posted, so the keyboard's keys exist before they are
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> pressed = new ArrayList<>();
        input.setOnWordPressedListener(pressed::add);
        View back = host.findViewById(R.id.bt_back);
        // Back on an empty keyword reports nothing to the listener.
        back.performClick();
        assertTrue(pressed.isEmpty());

        VerticalGridView keyboard = host.findViewById(R.id.vgv_keyboard);
        // Keys 25 and 35 are typed, and back removes the second one, leaving Z; each press, back
        // included, reaches the listener in order.
        keyboard.getChildAt(25).performClick();
        keyboard.getChildAt(35).performClick();
        back.performClick();
        assertEquals("Z", input.mTvKeyword.getText().toString());
        assertEquals(Arrays.asList(keyboard.getChildAt(25), keyboard.getChildAt(35), back), pressed);

        // The matched list shows the ten digits in order.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), FilterTest.texts(host.findViewById(R.id.vgv_matched)));
    }
}
