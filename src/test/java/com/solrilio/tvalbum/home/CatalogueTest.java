/*
 * Robolectric tests open the home screen's catalogue screens and check the tag rows they show, the
 * pages they ask SERVER for, and what the grid and the details intents hold. Most tests log in,
 * click an entry or button on TvHomeActivity, take the screen it starts, and wait on activity and
 * fragment fields until the expected data arrives. count() works out the expected totals from
 * SERVER's own product data. asked() matches requests after URL-decoding them, so the checks can
 * use plain tag names. The paging tests select items near the end of the loaded rows, some while
 * holding SERVER's lock, to check that each page is asked for only once.
 */
package com.solrilio.tvalbum.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.brand.GlobalBrandsActivity;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.Tag;
import com.solrilio.tvalbum.details.LeanbackDetailsActivity;
import com.solrilio.tvalbum.level.LevelProductActivity;

import org.junit.Test;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import albumstub.AlbumData;

/** 卖场自营, tag browsing, 爆品, 全屋套系 and 入驻高端卖场, opened from the home screen. */
public class CatalogueTest extends AppTest {

    /**
     * Clicks the child at that index in the home screen's ll_entries row, so the order of that row
     * decides which screen each test gets.
     */
    private <T extends Activity> T openEntry(int entry, Class<T> screen) throws Exception {
        TvHomeActivity home = login(COMPANY_ID).get();
        ((ViewGroup) home.findViewById(R.id.ll_entries)).getChildAt(entry).performClick();
        return nextActivity(home, screen).get();
    }

    private static List<String> names(ArrayObjectAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            // Every adapter item must be a Tag, or the cast throws.
            names.add(((Tag) adapter.get(i)).getName());
        }
        return names;
    }

    private static void waitForNames(ArrayObjectAdapter adapter, String... names) {
        // Keeps waiting until the names match in order; a name that is extra, missing or out of
        // place keeps it waiting.
        waitFor(Arrays.toString(names), () -> names(adapter).equals(Arrays.asList(names)));
    }

    /** The company's products that carry every tag. */
    private static int count(String... tags) {
        int count = 0;
        for (AlbumData.Product product : SERVER.mData.products) {
            // Filters on company as well, so other companies' products in the data are not
            // counted. For example, count("客厅", "沙发") counts only COMPANY_ID's products whose tag
            // list contains both names.
            if (product.company_id == COMPANY_ID && product.tags.containsAll(Arrays.asList(tags))) {
                count++;
            }
        }
        return count;
    }

    private static boolean asked(String request) throws Exception {
        // Iterates over a copy, so requests recorded while the loop runs cannot disturb it.
        for (String path : new ArrayList<>(SERVER.mRequests)) {
            // Decoding turns the percent-encoded query back into plain text, such as
            // tag_names=客厅,沙发. endsWith lets a check give only the tail of the path and query.
            if (URLDecoder.decode(path, "UTF-8").endsWith(request)) {
                return true;
            }
        }
        return false;
    }

    private static View child(BaseGridView row, int position) {
        // Looks up the view by adapter position through the layout manager. It returns null while
        // that item is not laid out, which is why each use is preceded by a wait.
        return row.getLayoutManager().findViewByPosition(position);
    }

    /** Selects the grid's item as the D-pad does, and waits for the screen's products to reach size. */
    private static void selectAndWait(LevelProductActivity screen, int position, int size) {
        screen.mImageGridFragment.mVerticalGridView.setSelectedPosition(position);
        // Waits for an exact size, so a page loaded twice or not at all keeps the wait from
        // passing.
        waitFor(size + " products", () -> screen.mProducts.size() == size);
    }

    /** Moves the grid's selection to each position while the stand-in holds its answers back. */
    private static void selectUnanswered(VerticalGridView grid, int... positions) {
        // All the selections happen inside one block synchronized on SERVER, so the requests they
        // trigger are made before any answer comes back. This is what lets the tests check for one
        // request per page.
        synchronized (SERVER) {
            for (int position : positions) {
                grid.setSelectedPosition(position);
                // Idling 100 ms of main-looper time after each selection lets the grid's selection
                // callbacks run before the next move.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
    }

    private static Intent clickProduct(LevelProductActivity screen, int position) {
        screen.mImageGridFragment.mVerticalGridView.setSelectedPosition(position);
        // Waits until the fragment reports the same position before clicking, so the click is
        // handled for this item.
        waitFor("the selection", () -> screen.mImageGridFragment.getPosition() == position);
        child(screen.mImageGridFragment.mVerticalGridView, position).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(LeanbackDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(position, details.getIntExtra("KEY_POSITION", -1));
        // The intent must carry the screen's whole loaded list and its total count, not just the
        // clicked product.
        assertEquals(screen.mProducts, details.getParcelableArrayListExtra("KEY_ITEMS"));
        assertEquals(screen.getCount(), details.getIntExtra("KEY_COUNT", -1));
        return details;
    }

    @Test
    public void selfProductsPageThroughTheCompanysCategories() throws Exception {
        TvHomeActivity home = login(COMPANY_ID).get();
        // Self products open from the top button, not from ll_entries.
        home.findViewById(R.id.tv_top_button_2).performClick();
        SelfProductActivity self = nextActivity(home, SelfProductActivity.class).get();
        waitForNames(self.mCategoriesAdapter, "客厅家具", "卧室家具", "灯饰照明");
        waitFor("客厅家具's first page", () -> self.mProducts != null && self.mProducts.size() == 12);
        // 43 is the category's total, while only 12 items are loaded.
        assertEquals(43, self.getCount());
        // Crossing the last row before page 2 arrives asks for it once.
        selectUnanswered(self.mImageGridFragment.mVerticalGridView, 9, 10, 11);
        waitFor("page 2", () -> self.mProducts.size() == 24);
        // Twenty-four items is two pages of 12. Page 3 must not have been asked for, because the
        // three selections only crossed the point that loads page 2.
        assertTrue(!asked("category_id=101&page=3"));

        // Another category starts again from its first page, and its paging from page 2.
        self.mHgvCategory.setSelectedPosition(1);
        // For the second category the count drops to 21 and the list restarts from its 12-item
        // first page.
        waitFor("卧室家具's first page", () -> self.getCount() == 21 && self.mProducts.size() == 12);
        // Selecting item 11 loads page 2, which holds the other 9 of the 21.
        selectAndWait(self, 11, 21);
        assertTrue(asked("product/getlistbycategoryid?category_id=102&page=2"));

        // Item 13 is on page 2. Its intent carries category 102 and the page last loaded.
        Intent details = clickProduct(self, 13);
        assertEquals(102, details.getIntExtra("KEY_CATEGORY_ID", -1));
        assertEquals(2, details.getIntExtra("KEY_PAGE", -1));
        assertEquals(COMPANY_ID, details.getIntExtra("KEY_COMPANY_ID", -1));
    }

    @Test
    public void tagRowsNarrowTheGridToProductsWithEveryChosenTag() throws Exception {
        TagProductsActivity tags = openEntry(0, TagProductsActivity.class);
        waitForNames(tags.mCategoriesAdapter, "客厅", "卧室", "餐厅", "卖场");
        waitForNames(tags.mSubCategoriesAdapter, "沙发", "茶几");
        MainGridFragment grid = tags.mMainGridFragment;
        // The total is checked against count() and the list against a first page of 12.
        waitFor("客厅 沙发's products", () -> grid.mTotal == count("客厅", "沙发") && grid.mList.size() == 12);

        // The first sub-category's third level shows once it takes focus; 转角沙发 has no products.
        waitFor("the sub-category row", () -> child(tags.mHgvSubCategories, 0) != null);
        child(tags.mHgvSubCategories, 0).requestFocus();
        assertEquals(Arrays.asList("全部", "布艺沙发", "真皮沙发"), names(tags.mThirdCategoriesAdapter));
        tags.mHgvThirdCategory.setSelectedPosition(2);
        // The list must hold the whole total, so every product of 真皮沙发 arrives on the first page.
        waitFor("真皮沙发's products", () -> grid.mTotal == count("客厅", "沙发", "真皮沙发") && grid.mList.size() == grid.mTotal);
        for (Product product : grid.mList) {
            assertEquals(COMPANY_ID, product.getCompanyId());
        }

        // Right on the last third-level tag moves on to the next sub-category.
        waitFor("the last third-level tag", () -> child(tags.mHgvThirdCategory, 2) != null);
        child(tags.mHgvThirdCategory, 2).requestFocus();
        // RIGHT is dispatched to the activity directly, so it is the activity's key handling that
        // moves the sub-category selection to 1.
        tags.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1, tags.mHgvSubCategories.getSelectedPosition());
        waitFor("茶几's third level", () -> names(tags.mThirdCategoriesAdapter).equals(Arrays.asList("全部", "实木茶几")));
        waitFor("客厅 茶几's products", () -> grid.mTotal == count("客厅", "茶几") && grid.mList.size() == grid.mTotal);
    }

    @Test
    public void theTagGridAsksEachPageOnceAndDropsAnAnswerForTagsLeftBehind() throws Exception {
        TagProductsActivity tags = openEntry(0, TagProductsActivity.class);
        MainGridFragment grid = tags.mMainGridFragment;
        waitFor("客厅 沙发's products", () -> grid.mTotal == count("客厅", "沙发") && grid.mList.size() == 12);
        // Same check as in the self-products test: three selections under the lock make one page-2
        // request and no page-3 request.
        selectUnanswered(grid.mVerticalGridView, 9, 10, 11);
        waitFor("page 2", () -> grid.mList.size() == 24);
        assertTrue(!asked("tag_names=客厅,沙发&company_id=80&page=3"));

        // 床's answer is back but not yet shown when 茶几 is chosen, whose answer the stand-in holds.
        grid.changeTag(COMPANY_ID, new ArrayList<>(Arrays.asList("卧室", "床")));
        while (!asked("tag_names=卧室,床&company_id=80&page=1")) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        // Inside SERVER's lock, the 茶几 change is made and idled. The empty list shows that the
        // earlier 床 answer was dropped rather than shown, and that 茶几's answer has not yet come.
        synchronized (SERVER) {
            grid.changeTag(COMPANY_ID, new ArrayList<>(Arrays.asList("客厅", "茶几")));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(0, grid.mList.size());
        }
        waitFor("客厅 茶几's products", () -> grid.mTotal == count("客厅", "茶几") && grid.mList.size() == grid.mTotal);
    }

    @Test
    public void oneTagListsItsProducts() throws Exception {
        TvHomeActivity home = login(COMPANY_ID).get();
        // LevelProductActivity is started directly with a store name, and listProducts is then
        // called for one tag and page 1.
        LevelProductActivity.start(home, COMPANY_ID, "星河家居生活馆");
        LevelProductActivity level = nextActivity(home, LevelProductActivity.class).get();
        level.listProducts(new ArrayList<>(Arrays.asList("卧室")), COMPANY_ID, 1);
        waitFor("卧室's products", () -> level.getCount() == count("卧室") && level.mProducts.size() == 12);
    }

    @Test
    public void pickerSwitchesToStylesAndTheStoreListsItsOwnCategories() throws Exception {
        TagProductsActivity tags = openEntry(0, TagProductsActivity.class);
        waitForNames(tags.mCategoriesAdapter, "客厅", "卧室", "餐厅", "卖场");
        // 客厅's own sub-categories come first; a late answer for them would replace the store's.
        waitForNames(tags.mSubCategoriesAdapter, "沙发", "茶几");
        // Position 3 is 卖场, whose sub-categories are the company's categories, the same three
        // names the self-products screen shows.
        tags.mHgvCategories.setSelectedPosition(3);
        waitForNames(tags.mSubCategoriesAdapter, "客厅家具", "卧室家具", "灯饰照明");
        MainGridFragment grid = tags.mMainGridFragment;
        // mCurrentCategoryId 101 shows that the grid switched to category paging, with the same
        // total of 43 as in the self-products test.
        waitFor("客厅家具's products", () -> grid.mCurrentCategoryId == 101 && grid.mTotal == 43 && grid.mList.size() == 12);

        // Clicking a tag opens the picker; Back closes it and gives the focus back.
        waitFor("the store tag", () -> child(tags.mHgvCategories, 3) != null);
        View store = child(tags.mHgvCategories, 3);
        // Focus is given before the click so the test can check that Back returns focus to the
        // same view.
        store.requestFocus();
        store.performClick();
        assertEquals(View.VISIBLE, tags.mHgvTagsBy.getVisibility());
        tags.onBackPressed();
        assertEquals(View.GONE, tags.mHgvTagsBy.getVisibility());
        assertTrue(store.hasFocus());

        // tv_search opens the picker as well. The picker has two entries, and the second switches
        // the tag source so the categories become 现代 and 中式.
        tags.findViewById(R.id.tv_search).performClick();
        waitFor("the picker", () -> tags.mHgvTagsBy.getChildCount() == 2);
        child(tags.mHgvTagsBy, 1).performClick();
        assertEquals(View.GONE, tags.mHgvTagsBy.getVisibility());
        waitForNames(tags.mCategoriesAdapter, "现代", "中式");
        waitForNames(tags.mSubCategoriesAdapter, "简约");
        waitFor("现代 简约's products", () -> grid.mTotal == count("现代", "简约") && grid.mList.size() == 12);

        // Back climbs from the sub-category row to the categories, then leaves.
        waitFor("the sub-category row", () -> child(tags.mHgvSubCategories, 0) != null);
        child(tags.mHgvSubCategories, 0).requestFocus();
        // The first Back only moves focus up from the sub-category row, and the second finishes
        // the activity.
        tags.onBackPressed();
        assertTrue(tags.mHgvCategories.hasFocus());
        assertTrue(!tags.isFinishing());
        tags.onBackPressed();
        assertTrue(tags.isFinishing());
    }

    @Test
    public void hotProductsAddTheLevelToEveryQueryAndKeepThePickerHidden() throws Exception {
        TagProductsActivity hot = openEntry(1, TagProductsActivity.class);
        waitForNames(hot.mCategoriesAdapter, "沙发爆品", "床具爆品");
        waitForNames(hot.mSubCategoriesAdapter, "布艺沙发", "真皮沙发");
        MainGridFragment grid = hot.mMainGridFragment;
        // Every query adds the level tag 爆品 after the two chosen tags, so count() is given all
        // three.
        waitFor("布艺沙发爆品", () -> grid.mTotal == count("沙发爆品", "布艺沙发", "爆品") && grid.mList.size() == grid.mTotal);
        assertTrue(asked("mapp/tvproducts4tags?tag_names=沙发爆品,布艺沙发,爆品&company_id=80&page=1"));

        // On this screen the search button is hidden, and a category click leaves the picker
        // closed.
        assertEquals(View.GONE, hot.findViewById(R.id.tv_search).getVisibility());
        waitFor("the category row", () -> child(hot.mHgvCategories, 0) != null);
        child(hot.mHgvCategories, 0).performClick();
        assertEquals(View.GONE, hot.mHgvTagsBy.getVisibility());
    }

    @Test
    public void allInHousePagesTheSeriesList() throws Exception {
        AllinHouseActivity house = openEntry(2, AllinHouseActivity.class);
        waitForNames(house.mCategoriesAdapter, "原木套系", "轻奢套系");
        waitForNames(house.mSubCategoriesAdapter, "原木客厅", "原木卧室");
        waitFor("原木客厅's first page", () -> house.mProducts != null && house.mProducts.size() == 12);
        // The series total counts products carrying the category, the sub-category and the level
        // tag 全屋套系.
        assertEquals(count("原木套系", "原木客厅", "全屋套系"), house.getCount());
        // Waits until the list holds the whole total.
        selectAndWait(house, 11, house.getCount());
        assertTrue(asked("mapp/tvproducts4tagsserial?tag_names=原木套系,原木客厅,全屋套系&company_id=80&page=2"));

        // Item 9 is on page 1, yet KEY_PAGE is 2, because the intent carries the last page loaded,
        // not the item's page.
        Intent details = clickProduct(house, 9);
        assertEquals(2, details.getIntExtra("KEY_PAGE", -1));
        assertEquals(Arrays.asList("原木套系", "原木客厅", "全屋套系"), details.getStringArrayListExtra("KEY_TAGS"));
    }

    @Test
    public void aSeriesWithoutSubCategoriesEmptiesTheGrid() throws Exception {
        AlbumData.TagNode empty = new AlbumData.TagNode();
        empty.name = "空套系";
        // Adds 空套系, with no children, under leveltags entry 2, and the screen lists it as its
        // third category.
        SERVER.mData.tags.get("leveltags").get(2).children.add(empty);
        AllinHouseActivity house = openEntry(2, AllinHouseActivity.class);
        waitForNames(house.mCategoriesAdapter, "原木套系", "轻奢套系", "空套系");
        waitFor("原木客厅's first page", () -> house.mProducts != null && house.mProducts.size() == 12);
        house.mHgvCategory.setSelectedPosition(2);
        // The D-pad moves down to the sub-categories before the empty answer arrives.
        house.mHgvSubCategory.requestFocus();
        assertTrue(house.mHgvSubCategory.hasFocus());
        // The wait needs all three to be empty: the sub-category adapter, the grid's adapter and
        // the row's laid-out children, so no stale items remain behind the focused row.
        waitFor("the empty grid", () -> house.mSubCategoriesAdapter.size() == 0
                && house.mImageGridFragment.mAdapter.size() == 0 && house.mHgvSubCategory.getChildCount() == 0);
    }

    @Test
    public void globalBrandsPageTheBrandList() throws Exception {
        GlobalBrandsActivity brands = openEntry(3, GlobalBrandsActivity.class);
        waitForNames(brands.mCategoriesAdapter, "意式品牌", "德式品牌");
        waitFor("意式品牌's first page", () -> brands.mProducts != null && brands.mProducts.size() == 12);
        assertEquals(count("意式品牌", "入驻高端卖场"), brands.getCount());
        // Selecting item 11 pages on until the list reaches the brand total.
        selectAndWait(brands, 11, brands.getCount());
        // Later pages keep the level among the tags.
        assertTrue(asked("mapp/tvproducts4tagsbrand?tag_names=意式品牌,入驻高端卖场&company_id=80&page=2"));

        // Item 10 is on page 1, and KEY_PAGE is still 2, the last page loaded.
        Intent details = clickProduct(brands, 10);
        assertEquals(2, details.getIntExtra("KEY_PAGE", -1));
        assertEquals(Arrays.asList("意式品牌", "入驻高端卖场"), details.getStringArrayListExtra("KEY_TAGS"));
    }
}
