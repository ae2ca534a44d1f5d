/*
 * Robolectric tests that host the Leanback page fragments in a bare activity and judge them by the
 * texts their view trees show. host attaches a fragment, texts gathers the visible texts depth
 * first, and main reads the browser's current main fragment. A browser test therefore picks a
 * header, then waits for both the main fragment's type and the texts it shows.
 */
package com.solrilio.tvalbum.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.SectionRow;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.pages.cards.CardListRow;
import com.solrilio.tvalbum.pages.fragment.PageBrowserFragment;
import com.solrilio.tvalbum.pages.fragment.PageDetailsFragment;
import com.solrilio.tvalbum.pages.fragment.PageGridFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class PagesTest extends AppTest {

    /** Any FragmentActivity under the app's Leanback theme hosts the pages. */
    static void host(Fragment page) {
        // The theme is set before setup creates the activity, so the fragment added afterwards
        // inflates with the Leanback attributes.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(R.style.Theme_Leanback);
        // commitNow adds the page at once, so its view exists when host returns; the tests still
        // wait for rows that arrive later.
        host.setup().get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    }

    /** The texts shown in the view tree, in order. */
    static List<String> texts(View view, List<String> into) {
        // A hidden or gone view is skipped with all its children, so text in collapsed parts of a
        // layout never counts toward containsAll.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a plain view just ends the loop;
        // children are visited in index order, which gives the texts in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    static Fragment main(PageBrowserFragment browser) {
        // The browser keeps its main fragment in the scale_frame container of its child fragment
        // manager, so this returns the page of the selected header, or null while there is none.
        return browser.getChildFragmentManager().findFragmentById(R.id.scale_frame);
    }

    @Test
    public void browserShowsItsHeadersAndTheAllPageShowsTheGrid() {
        PageBrowserFragment browser = new PageBrowserFragment();
        host(browser);
        // Eight rows: a SectionRow title, the 全部 PageRow and six more, whose headers are the eight
        // texts checked below.
        waitFor("the rows", () -> browser.mRowsAdapter.size() == 8);
        assertTrue(browser.mRowsAdapter.get(0) instanceof SectionRow);
        assertTrue(browser.mRowsAdapter.get(1) instanceof PageRow);
        waitFor("the headers", () -> texts(browser.getView(), new ArrayList<>()).containsAll(
                List.of("标题", "全部", "床", "日式", "沙发", "欧式", "韩式", "其他")));

        // Position 2 is 床; its page is a rows fragment whose cards show label texts and a product
        // name.
        browser.setSelectedPosition(2);
        waitFor("床's cards", () -> main(browser) instanceof RowsSupportFragment
                && texts(main(browser).getView(), new ArrayList<>()).containsAll(List.of("品名", "产地", "沙发")));
        // Row 7, the last, holds 11 cards, and the 全部 grid below also holds 11.
        assertEquals(11, ((CardListRow) browser.mRowsAdapter.get(7)).getAdapter().size());

        // The header selected first is 全部 as well: the section above it is only a title.
        browser.setSelectedPosition(1);
        // The type check has to pass before the cast; the grid then holds 11 items.
        waitFor("the grid", () -> main(browser) instanceof PageGridFragment
                && ((PageGridFragment) main(browser)).mAdapter.size() == 11);
        waitFor("the grid's cards", () -> texts(main(browser).getView(), new ArrayList<>()).containsAll(
                List.of("产品列表", "品名", "产地", "沙发")));
    }

    @Test
    public void detailsShowTheExampleWithItsActionsAndTwoRows() {
        PageDetailsFragment details = new PageDetailsFragment();
        host(details);
        // The details overview shows three tag texts, the product name and its description once
        // they have loaded.
        waitFor("the overview", () -> texts(details.getView(), new ArrayList<>()).containsAll(List.of("爆款", "热门", "推荐",
                "北欧布艺沙发", "三人位布艺沙发，实木框架，高回弹海绵坐垫，可拆洗棉麻面料，适合客厅使用。")));
        // Row 1 is a CardListRow and row 2 a plain ListRow, told apart here by their header names.
        assertEquals("推荐", ((CardListRow) details.mRowsAdapter.get(1)).getHeaderItem().getName());
        assertEquals("热门", ((ListRow) details.mRowsAdapter.get(2)).getHeaderItem().getName());
        // Selecting row 2 brings the lower rows into view, so their headers and card labels count
        // as visible texts.
        details.setSelectedPosition(2);
        waitFor("the rows", () -> texts(details.getView(), new ArrayList<>()).containsAll(List.of("推荐", "热门", "品名", "产地")));
    }
}
