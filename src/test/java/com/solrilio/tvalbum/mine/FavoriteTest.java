/*
 * Tests the favourites screen opened from home's third top button. It lists rows saved in a Room
 * database, reloads them each time it resumes, opens product details, clears everything after a
 * confirm dialog and adds list tabs. Each test opens its own database handle before and closes it
 * after, and onIo runs calls on RxJava's io scheduler with a blocking wait. save writes a row by
 * mapping a Product to a FavProductTable. grid and shown read the FavFragment adapter's size,
 * which the tests poll with waitFor.
 */
package com.solrilio.tvalbum.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.HorizontalGridView;
import androidx.room.Room;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.details.LeanbackDetailsActivity;
import com.solrilio.tvalbum.favorite.FavFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class FavoriteTest extends AppTest {

    /**
     * Opened on the app's database name, so rows written here are the ones the screen reads.
     */
    private UserDatabase mDb;

    @Before
    public void openDatabase() {
        mDb = Room.databaseBuilder(mApp, UserDatabase.class, UserDatabase.DB_NAME).build();
    }

    @After
    public void closeDatabase() {
        mDb.close();
    }

    /** Room refuses the main thread, which is the test's. */
    static <T> T onIo(Callable<T> work) {
        // blockingGet waits for the result and rethrows a failure of the work, so a DAO error
        // fails the calling test.
        return Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Saves a product the way the details cover's 收藏 button does. */
    private FavProductTable save(int id, int companyId) {
        Product product = new Product();
        product.setId(id);
        product.setCompanyId(companyId);
        product.setName("产品 " + id);
        product.setMainPicture("images/products/" + id + ".jpg");
        FavProductTable row = new FavProductTable();
        // The thumbnail column takes the main picture and the main column takes getMainPictureBig;
        // fields the Product never set pass through with its defaults.
        row.setCompanyId(product.getCompanyId());
        row.setId(product.getId());
        row.setThumbPicture(product.getMainPicture());
        row.setMainPicture(product.getMainPictureBig());
        row.setName(product.getName());
        row.setParentId(product.getParentId());
        row.setRetailRate(product.getRetailRate());
        row.setProductCategoryId(product.getCategoryId());
        onIo(() -> mDb.productDAO().insert(row));
        return row;
    }

    private ActivityController<FavoriteActivity> openFavourites() throws Exception {
        ActivityController<?> home = login(COMPANY_ID);
        home.get().findViewById(R.id.tv_top_button_3).performClick();
        // Returns the controller for the FavoriteActivity started from home, so tests can drive
        // its lifecycle.
        return nextActivity(home.get(), FavoriteActivity.class);
    }

    private static FavFragment grid(FavoriteActivity favourites) {
        return (FavFragment) favourites.getSupportFragmentManager().findFragmentById(R.id.grid_fragment);
    }

    private static int shown(FavoriteActivity favourites) {
        // Counts adapter items rather than laid-out cards, so it changes as soon as the data
        // loads.
        return grid(favourites).getAdapter().size();
    }

    @Test
    public void gridListsTheSavedProductsEachTimeItShowsAndOpensDetails() throws Exception {
        FavProductTable first = save(1001, COMPANY_ID);
        ActivityController<FavoriteActivity> controller = openFavourites();
        FavoriteActivity favourites = controller.get();
        waitFor("the saved product", () -> shown(favourites) == 1);

        // Saved elsewhere while the screen is away, and shown when it comes back; a row without
        // a company takes the user's.
        FavProductTable second = save(1002, 0);
        // The full restart sequence is what makes the screen reload; row 1002 saved meanwhile
        // appears only after it.
        controller.pause().stop().restart().start().resume();
        waitFor("both saved products", () -> shown(favourites) == 2);
        FavFragment grid = grid(favourites);
        waitFor("the cards", () -> grid.mVerticalGridView.getChildCount() == 2);
        // Card 1 is product 1002, and its child 1 is the image, which must load 1002's thumbnail,
        // the main picture saved above.
        ViewGroup card = (ViewGroup) grid.mVerticalGridView.getChildAt(1);
        assertTrue(String.valueOf(((SimpleDraweeView) card.getChildAt(1)).getController())
                .contains("images/products/1002.jpg"));

        // The card is selected before the click; the details intent must then point at product
        // 1002.
        grid.mVerticalGridView.setSelectedPosition(1);
        card.performClick();
        Intent details = shadowOf(favourites).getNextStartedActivity();
        assertEquals(LeanbackDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The default -1 makes a missing position extra fail the lookup below.
        int position = details.getIntExtra("KEY_POSITION", -1);
        ArrayList<Product> items = details.getParcelableArrayListExtra("KEY_ITEMS");
        assertEquals(1002, items.get(position).getId());
        // Row 1002 was saved with company 0, so COMPANY_ID here is the user's company filled in.
        assertEquals(COMPANY_ID, items.get(position).getCompanyId());
        // The count is the list's size.
        TextView label = Robolectric.buildActivity(LeanbackDetailsActivity.class, details).setup().get()
                .findViewById(R.id.tv_product_position);
        // (2/2) is the second item of a two-item list, shown once the details screen has loaded.
        waitFor("the details' label", () -> label.getText().toString().endsWith("(2/2)"));

        // Removed elsewhere: an empty database leaves the grid empty.
        onIo(() -> mDb.productDAO().delete(first) + mDb.productDAO().delete(second));
        controller.pause().stop().restart().start().resume();
        waitFor("the empty grid", () -> shown(favourites) == 0);
    }

    @Test
    public void clearAsksFirstThenEmptiesTheDatabaseAndTheGrid() throws Exception {
        save(1001, COMPANY_ID);
        save(1002, COMPANY_ID);
        FavoriteActivity favourites = openFavourites().get();
        waitFor("the saved products", () -> shown(favourites) == 2);
        HorizontalGridView tabs = favourites.findViewById(R.id.hgv);
        waitFor("the tabs", () -> tabs.getChildCount() == 2);
        // Tab 1 is the 清空 action rather than a list.
        TextView clear = (TextView) tabs.getChildAt(1);
        assertEquals("清空", clear.getText().toString());

        clear.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要清空吗", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button cancels: the adapter and the database both still hold two rows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals(2, shown(favourites));
        assertEquals(2, onIo(() -> mDb.productDAO().all().blockingFirst()).size());

        clear.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button clears both, and the grid empties asynchronously.
        waitFor("the empty grid", () -> shown(favourites) == 0);
        assertTrue(onIo(() -> mDb.productDAO().all().blockingFirst()).isEmpty());
    }

    @Test
    public void plusAddsANewListTab() throws Exception {
        FavoriteActivity favourites = openFavourites().get();
        HorizontalGridView tabs = favourites.findViewById(R.id.hgv);
        favourites.findViewById(R.id.ib_add).performClick();
        // There are two tabs at first, the list and 清空; the new tab is appended third and selected
        // at position 2.
        waitFor("the new tab", () -> tabs.getChildCount() == 3);
        assertEquals("新收藏清单", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertEquals(2, tabs.getSelectedPosition());
    }
}
