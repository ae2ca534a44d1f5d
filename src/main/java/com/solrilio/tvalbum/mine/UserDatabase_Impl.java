/*
 * Concrete UserDatabase that opens the SQLite file, creates or checks the fav_products schema,
 * tracks table changes, empties the table and hands out the DAO. createOpenHelper wires a
 * RoomOpenHelper delegate. Its hooks create or drop the table, forward lifecycle events to
 * registered callbacks, and compare the on-disk table with the layout expected from
 * FavProductTable. The SQL, the expected column map and the identity strings must all stay in step
 * with the entity, since validation rejects any difference. The DAO is created lazily, once, and
 * cached in a volatile field.
 */
package com.solrilio.tvalbum.mine;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDatabase_Impl extends UserDatabase {
  // volatile, so a thread that sees this field as non-null also sees a fully built DAO.
  public volatile FavProductDAO _favProductDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 matches the @Database version declared on UserDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Java primitives become INTEGER NOT NULL columns, with the boolean stored as INTEGER, and
        // Strings become nullable TEXT. This column list must equal the map built in
        // onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fav_products` (`parent_company_id` INTEGER NOT NULL, `visible` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `id` INTEGER NOT NULL, `product_category_id` INTEGER NOT NULL, `name` TEXT, `model_name` TEXT, `company_id` INTEGER NOT NULL, `main_picture` TEXT, `thumb_picture` TEXT, `retail_rate` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_fav_products_id` ON `fav_products` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master row stores the same identity string that is passed as the first hash argument
        // to RoomOpenHelper below, so later opens can match the stored schema against this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ac8dc11ed8f642571cbca84efe9a5daa')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only fav_products is dropped, and every registered callback is then told that the data
        // was destroyed.
        _db.execSQL("DROP TABLE IF EXISTS `fav_products`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker is initialized before the
        // registered callbacks run, so the callbacks see a ready instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout of 11 columns. The Column arguments are name, type, not-null flag,
        // primary key position (1 only for id, 0 otherwise) and default value (none).
        final HashMap<String, TableInfo.Column> _columnsFavProducts = new HashMap<String, TableInfo.Column>(11);
        _columnsFavProducts.put("parent_company_id", new TableInfo.Column("parent_company_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("product_category_id", new TableInfo.Column("product_category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("model_name", new TableInfo.Column("model_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("company_id", new TableInfo.Column("company_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("main_picture", new TableInfo.Column("main_picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("thumb_picture", new TableInfo.Column("thumb_picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavProducts.put("retail_rate", new TableInfo.Column("retail_rate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavProducts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavProducts = new HashSet<TableInfo.Index>(1);
        _indicesFavProducts.add(new TableInfo.Index("index_fav_products_id", false, Arrays.asList("id")));
        final TableInfo _infoFavProducts = new TableInfo("fav_products", _columnsFavProducts, _foreignKeysFavProducts, _indicesFavProducts);
        // Reads the table actually present in the file and compares it with the expected layout.
        // Any difference, such as a missing column or a change in nullability, fails validation
        // with both layouts in the message.
        final TableInfo _existingFavProducts = TableInfo.read(_db, "fav_products");
        if (! _infoFavProducts.equals(_existingFavProducts)) {
          return new RoomOpenHelper.ValidationResult(false, "fav_products(com.solrilio.tvalbum.mine.FavProductTable).\n"
                  + " Expected:\n" + _infoFavProducts + "\n"
                  + " Found:\n" + _existingFavProducts);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ac8dc11ed8f642571cbca84efe9a5daa", "481400e1103c198bbc709dd9c186fdd1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only fav_products is observed; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "fav_products");
  }

  @Override
  public void clearAllTables() {
    // The blocking delete must not run on the main thread, so FavoriteActivity calls it from the
    // I/O scheduler.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The DELETE runs in a transaction, so either all rows go or none do.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `fav_products`");
      super.setTransactionSuccessful();
    } finally {
      // Sits in finally so the transaction is closed even if the DELETE throws. A full WAL
      // checkpoint then writes the change back into the main database file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open. Otherwise it compacts the file after the delete.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavProductDAO productDAO() {
    // Double-checked locking: once the field is set, the fast path skips the lock. The second null
    // check inside the lock stops two threads from each creating a FavProductDAO_Impl.
    if (_favProductDAO != null) {
      return _favProductDAO;
    } else {
      synchronized(this) {
        if(_favProductDAO == null) {
          _favProductDAO = new FavProductDAO_Impl(this);
        }
        return _favProductDAO;
      }
    }
  }
}
