/*
 * Checks the favourites DAO on a Room database opened under the app's name. insert returns the row
 * id and replaces a row with the same id; all() emits every row with its columns read back; delete
 * matches on id alone. Each DAO call runs through FavoriteTest.onIo, off the test's thread.
 */
package com.solrilio.tvalbum.mine;

import static com.solrilio.tvalbum.mine.FavoriteTest.onIo;
import static org.junit.Assert.assertEquals;

import androidx.room.Room;

import com.solrilio.tvalbum.AppTest;

import org.junit.Test;

import java.util.List;

public class FavProductDaoTest extends AppTest {

    /**
     * Builds a row whose columns are fixed values or derived from id and name, so rows built with
     * the same arguments compare equal by toString.
     */
    private static FavProductTable row(int id, String name) {
        FavProductTable row = new FavProductTable();
        row.setParentCompanyId(7);
        row.setVisible(true);
        row.setParentId(3);
        row.setId(id);
        row.setProductCategoryId(101);
        row.setName(name);
        row.setModelName("M-" + id);
        row.setCompanyId(80);
        row.setMainPicture("big/" + id + ".jpg");
        row.setThumbPicture("thumb/" + id + ".jpg");
        row.setRetailRate(90);
        return row;
    }

    @Test
    public void insertReplacesBySameIdDeleteRemovesAndAllMapsEveryColumn() {
        UserDatabase db = Room.databaseBuilder(mApp, UserDatabase.class, UserDatabase.DB_NAME).build();
        FavProductDAO dao = db.productDAO();
        // insert returns the row id, which equals the product id 1001.
        assertEquals(1001L, (long) onIo(() -> dao.insert(row(1001, "沙发"))));
        onIo(() -> dao.insert(row(1002, "茶几")));
        // Favouriting again keeps one row, the latest; a missing name is stored as NULL.
        FavProductTable again = row(1001, null);
        again.setVisible(false);
        // false and -1 differ from row()'s values, so reading them back proves the replacement
        // stored the new row.
        again.setRetailRate(-1);
        onIo(() -> dao.insert(again));

        // blockingFirst takes the first emission of the all() stream.
        List<FavProductTable> all = onIo(() -> dao.all().blockingFirst());
        assertEquals(2, all.size());
        // Every column comes back into the field that FavProductTable maps it to.
        assertEquals(again.toString(), all.get(0).toString());
        assertEquals(row(1002, "茶几").toString(), all.get(1).toString());

        // Delete matches by id alone; a second delete finds nothing.
        assertEquals(1, (int) onIo(() -> dao.delete(row(1002, "别的名字"))));
        assertEquals(0, (int) onIo(() -> dao.delete(row(1002, "茶几"))));
        assertEquals(1, onIo(() -> dao.all().blockingFirst()).size());
        db.close();
    }
}
