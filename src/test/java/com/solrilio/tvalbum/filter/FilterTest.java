/*
 * Robolectric tests drive the filter screen through its rows of value chips, the D-pad and the
 * product grid, checking both what the app asks SERVER for and what it shows. Every test except
 * the last opens the screen through open(), which logs in, starts FilterActivity from the category
 * screen, gives its window focus and waits for the first 12 products. The tests then read the
 * activity's fields directly. The WindowFocus shadow and the remote() setup make focus follow the
 * D-pad as it does on a TV. The last test starts FilterDetailsActivity on its own to check how it
 * pages.
 */
package com.solrilio.tvalbum.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.HorizontalGridView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.ApiCenter;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.details.LeanbackDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Config(shadows = FilterTest.WindowFocus.class)
public class FilterTest extends AppTest {

    /** Robolectric's activity keeps a current focus of its own; this one reads the window's, as Android does. */
    @Implements(Activity.class)
    public static class WindowFocus extends ShadowActivity {
        /**
         * Robolectric injects the activity being shadowed here, which is how getCurrentFocus can
         * reach that activity's window.
         */
        @RealObject
        public Activity mActivity;

        @Implementation
        @Override
        protected View getCurrentFocus() {
            // Gives null until some view in the window has taken focus.
            return mActivity.getWindow().getCurrentFocus();
        }
    }

    /** A TV has no touch mode, so the D-pad moves focus. */
    @Before
    public void remote() {
        // Runs before each test. With touch mode on, views that are focusable only outside touch
        // mode would not take focus, and the D-pad presses could not move it.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Collects each child's text in child order, and an empty group gives an empty list. Every
     * child must be a TextView, or the cast throws ClassCastException.
     */
    public static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private FilterActivity open() throws Exception {
        Activity category = login(COMPANY_ID).get();
        FilterActivity.start(category);
        // windowFocusChanged(true) gives the new window focus, which the D-pad presses and focus
        // checks in these tests depend on.
        FilterActivity filter = nextActivity(category, FilterActivity.class).windowFocusChanged(true).get();
        // Twelve products means the first page has arrived, so later size checks in the tests
        // count from that page.
        waitFor("the default products", () -> filter.mMainGridFragment.mList.size() == 12);
        return filter;
    }

    private static HorizontalGridView row(FilterActivity filter, int index) {
        // Rows are looked up by child index in the filter container. An index past the last row
        // makes getChildAt return null.
        return (HorizontalGridView) filter.mFilterContainer.getChildAt(index);
    }

    private static List<Integer> ids(FilterActivity filter) {
        // Collects the ids in grid order, so comparing the whole list also fails on a wrong order.
        List<Integer> ids = new ArrayList<>();
        for (Product product : filter.mMainGridFragment.mList) {
            ids.add(product.getId());
        }
        return ids;
    }

    @Test
    public void rowsChipsAndProductsWithEveryChosenValue() throws Exception {
        for (String name : Arrays.asList("颜色", "尺寸")) {
            // Adds two filters to SERVER's data before the screen opens, each with its values
            // given as one comma-separated string.
            SERVER.mData.filters.add(Map.<String, Object>of("name", name, "values", "大,小"));
        }
        FilterActivity filter = open();
        // The first request already carries a percent-encoded tag name and asks for page 1, so the
        // default grid is a tag query too.
        assertTrue(SERVER.mRequests.toString().contains("tvproducts4tags?tag_names=%E8%AE%BE%E8%AE%A1%E5%B8%88%E6%8E%A8%E8%8D%90&company_id=80&page=1"));
        assertEquals(5, filter.mFilterContainer.getChildCount());
        // Each row starts with a chip named 不限 plus the filter's name, followed by the filter's
        // values in the order SERVER returns them.
        assertEquals(Arrays.asList("不限推荐", "设计师推荐", "新品"), texts(row(filter, 0)));
        assertEquals(Arrays.asList("不限材质", "布艺", "真皮", "实木"), texts(row(filter, 2)));
        assertEquals("不限颜色", texts(row(filter, 4)).get(0));

        // Child 2 is the row's second real value, since child 0 is the 不限 chip.
        CheckedTextView fresh = (CheckedTextView) row(filter, 0).getChildAt(2);
        fresh.performClick();
        assertTrue(fresh.isChecked());
        // Choosing a value collapses its row and shows the chosen value as a chip in
        // mLlSelectedFilter instead.
        assertEquals(View.GONE, row(filter, 0).getVisibility());
        assertEquals(Arrays.asList("新品"), texts(filter.mLlSelectedFilter));
        // The narrower query returns 8 products, so waiting for exactly 8 shows that the list was
        // replaced and not appended to.
        waitFor("the new products", () -> filter.mMainGridFragment.mList.size() == 8);

        // Row 1 is now the top visible row. Its child 3 joins 新品 in the selected strip, and the
        // grid must then hold exactly ids 1048 and 1053, in that order.
        row(filter, 1).getChildAt(3).performClick();
        assertEquals(Arrays.asList("新品", "北欧"), texts(filter.mLlSelectedFilter));
        waitFor("the new Nordic products", () -> ids(filter).equals(Arrays.asList(1048, 1053)));
    }

    @Test
    public void withNoFilterOptionsTheScreenStillListsTheDefaultProducts() throws Exception {
        // With no filters in SERVER's data no rows are built, yet open() still waits for the 12
        // default products, so that wait alone checks that the grid loads.
        SERVER.mData.filters.clear();
        FilterActivity filter = open();
        assertEquals(0, filter.mFilterContainer.getChildCount());
    }

    @Test
    public void downHidesARowBehindItsChipAndUpFromTheGridReopensIt() throws Exception {
        FilterActivity filter = open();
        // One DOWN from the first row hides that row and moves focus to row 1. The row's current
        // value, its 不限 chip, stays in the selected strip.
        press(filter, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, row(filter, 0).getVisibility());
        assertTrue(row(filter, 1).hasFocus());
        assertEquals(Arrays.asList("不限推荐"), texts(filter.mLlSelectedFilter));
        // UP undoes it: the row comes back and takes focus, and its chip leaves the strip, which
        // is then empty.
        press(filter, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, row(filter, 0).getVisibility());
        assertTrue(row(filter, 0).hasFocus());
        assertEquals(0, filter.mLlSelectedFilter.getChildCount());

        // Four DOWNs pass rows 0 to 3, hiding each one behind its chip in row order, and the
        // fourth press lands in the grid.
        for (int i = 0; i < 4; i++) {
            press(filter, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertTrue(filter.mMainGridFragment.getView().hasFocus());
        assertEquals(View.GONE, row(filter, 3).getVisibility());
        assertEquals(Arrays.asList("不限推荐", "不限风格", "不限材质", "不限价位"), texts(filter.mLlSelectedFilter));
        // UP from the grid reopens only the last hidden row, row 3, and removes only its chip. The
        // other rows stay collapsed.
        press(filter, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(View.VISIBLE, row(filter, 3).getVisibility());
        assertTrue(row(filter, 3).hasFocus());
        assertEquals(Arrays.asList("不限推荐", "不限风格", "不限材质"), texts(filter.mLlSelectedFilter));
    }

    @Test
    public void theGridPagesAndOpensTheDetails() throws Exception {
        FilterActivity filter = open();
        // Selecting position 8 of the 12 loaded items starts the next page. A size of 17 means
        // page 2 added five items.
        filter.mMainGridFragment.setSelectedPosition(8);
        waitFor("the second page", () -> filter.mMainGridFragment.mList.size() == 17);
        assertTrue(SERVER.mRequests.toString().contains("tag_names=%E8%AE%BE%E8%AE%A1%E5%B8%88%E6%8E%A8%E8%8D%90&company_id=80&page=2"));

        // Item 8 is on the first page, yet KEY_PAGE is expected to be 2, the last page loaded.
        // KEY_ITEMS is expected to carry all 17 products loaded so far.
        filter.mMainGridFragment.mVerticalGridView.findViewHolderForAdapterPosition(8).itemView.performClick();
        Intent details = shadowOf(filter).getNextStartedActivity();
        assertEquals(LeanbackDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(8, details.getIntExtra("KEY_POSITION", -1));
        assertEquals(2, details.getIntExtra("KEY_PAGE", -1));
        assertEquals(Arrays.asList("设计师推荐"), details.getStringArrayListExtra("KEY_TAGS"));
        assertEquals(17, details.<Product>getParcelableArrayListExtra("KEY_ITEMS").size());
    }

    @Test
    public void filterDetailsTakesFurtherPagesFromSearchByTags() throws Exception {
        login(COMPANY_ID);
        // The first page is fetched directly through ApiCenter, so the details screen can start
        // with it without a filter screen.
        List<Product> first = ApiCenter.create().searchByTags("沙发", COMPANY_ID, "设计师推荐", 1).execute().body();
        // A bare FragmentActivity hosting an empty Fragment is enough, because
        // FilterDetailsActivity.start takes a fragment to start from.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "list").commitNow();
        // Starts at item 8. After one RIGHT the adapter is expected to reach 13 items, and the
        // request checked is for page 2, one after the 1 passed here.
        FilterDetailsActivity.start(fragment, 8, new ArrayList<>(first), 13, 1, "沙发", COMPANY_ID, "设计师推荐");
        FilterDetailsActivity details = nextActivity(host, FilterDetailsActivity.class).windowFocusChanged(true).get();
        press(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        waitFor("the second page", () -> details.mArrayObjectAdapter.size() == 13);
        // contains on the request list needs the whole path and query to match exactly, unlike the
        // substring searches in the earlier tests.
        assertTrue(SERVER.mRequests.contains("/album/mapp/searchbytags?name=%E6%B2%99%E5%8F%91&company_id=80"
                + "&filter=%E8%AE%BE%E8%AE%A1%E5%B8%88%E6%8E%A8%E8%8D%90&page=2"));
    }
}
