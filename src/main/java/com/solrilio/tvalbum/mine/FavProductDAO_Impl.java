/*
 * Implements FavProductDAO against a RoomDatabase. insert and delete each run one Room entity
 * adapter inside their own transaction. all() returns a Flowable that maps every row of
 * fav_products to a FavProductTable. Insert binds by position, so the column list and bind indexes
 * 1 to 11 must stay in step. The read maps columns by name, so the table's column order does not
 * matter to it.
 */
package com.solrilio.tvalbum.mine;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

/**
 * Hand-written in the shape of Room 2.2.5's generated code. room-rxjava2 is not available, so
 * all() is a plain RxJava 2 Flowable that reads the table once.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavProductDAO_Impl implements FavProductDAO {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<FavProductTable> __insertionAdapterOfFavProductTable;

  public final EntityDeletionOrUpdateAdapter<FavProductTable> __deletionAdapterOfFavProductTable;

  public FavProductDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room compiles this statement once and reuses it; each bind call fills the 11 placeholders in
    // the order of the column list.
    this.__insertionAdapterOfFavProductTable = new EntityInsertionAdapter<FavProductTable>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes on a unique key replace the old one instead of
        // failing.
        return "INSERT OR REPLACE INTO `fav_products` (`parent_company_id`,`visible`,`parent_id`,`id`,`product_category_id`,`name`,`model_name`,`company_id`,`main_picture`,`thumb_picture`,`retail_rate`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavProductTable value) {
        stmt.bindLong(1, value.mParentCompanyId);
        // The boolean is stored as 1 or 0, and query reads it back as true for any non-zero value.
        stmt.bindLong(2, value.mVisible ? 1 : 0);
        stmt.bindLong(3, value.mParentId);
        stmt.bindLong(4, value.mId);
        stmt.bindLong(5, value.mProductCategoryId);
        bindText(stmt, 6, value.mName);
        bindText(stmt, 7, value.mModelName);
        stmt.bindLong(8, value.mCompanyId);
        bindText(stmt, 9, value.mMainPicture);
        bindText(stmt, 10, value.mThumbPicture);
        stmt.bindLong(11, value.mRetailRate);
      }
    };
    // Only the id is bound, so a FavProductTable with just mId set is enough to delete the row.
    this.__deletionAdapterOfFavProductTable = new EntityDeletionOrUpdateAdapter<FavProductTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `fav_products` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavProductTable value) {
        stmt.bindLong(1, value.mId);
      }
    };
  }

  // SQLite's bind methods take no null, so a missing text goes in as NULL.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public long insert(final FavProductTable product) {
    // Room's guard, checked before a transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id from SQLite's insert.
      long _result = __insertionAdapterOfFavProductTable.insertAndReturnId(product);
      // Marked successful only after the insert returns; if the insert throws, endTransaction in
      // finally rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final FavProductTable product) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Gives 0 when no row has that id, and 1 when one did.
      _total += __deletionAdapterOfFavProductTable.handle(product);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<FavProductTable>> all() {
    // The query runs at each subscription on the io scheduler and emits one list, then completes.
    // Later changes to the table are not pushed.
    return Flowable.fromCallable(new Callable<List<FavProductTable>>() {
      @Override
      public List<FavProductTable> call() throws Exception {
        return query();
      }
    }).subscribeOn(Schedulers.io());
  }

  private List<FavProductTable> query() {
    // The query takes no arguments, hence 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM fav_products", 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up once by column name; a column missing from the table throws here
      // rather than mid-loop.
      final int _cursorIndexOfMParentCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_company_id");
      final int _cursorIndexOfMVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfMParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMProductCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "product_category_id");
      final int _cursorIndexOfMName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "model_name");
      final int _cursorIndexOfMCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfMMainPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "main_picture");
      final int _cursorIndexOfMThumbPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_picture");
      final int _cursorIndexOfMRetailRate = CursorUtil.getColumnIndexOrThrow(_cursor, "retail_rate");
      // Sized to the row count, so the list does not grow while rows are added.
      final List<FavProductTable> _result = new ArrayList<FavProductTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FavProductTable _item = new FavProductTable();
        _item.mParentCompanyId = _cursor.getInt(_cursorIndexOfMParentCompanyId);
        _item.mVisible = _cursor.getInt(_cursorIndexOfMVisible) != 0;
        _item.mParentId = _cursor.getInt(_cursorIndexOfMParentId);
        _item.mId = _cursor.getInt(_cursorIndexOfMId);
        _item.mProductCategoryId = _cursor.getInt(_cursorIndexOfMProductCategoryId);
        // A NULL column reads back as null, matching what bindText stored for a missing text.
        _item.mName = _cursor.getString(_cursorIndexOfMName);
        _item.mModelName = _cursor.getString(_cursorIndexOfMModelName);
        _item.mCompanyId = _cursor.getInt(_cursorIndexOfMCompanyId);
        _item.mMainPicture = _cursor.getString(_cursorIndexOfMMainPicture);
        _item.mThumbPicture = _cursor.getString(_cursorIndexOfMThumbPicture);
        _item.mRetailRate = _cursor.getInt(_cursorIndexOfMRetailRate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor is closed and the statement released on every
      // path.
      _cursor.close();
      _statement.release();
    }
  }
}
