/*
 * Room database at schema version 1 with the single fav_products table, opened under DB_NAME and
 * exposing one DAO.
 */
package com.solrilio.tvalbum.mine;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {FavProductTable.class},version = 1)
public abstract class UserDatabase extends RoomDatabase {
    public static final String DB_NAME = "user_database";

    public abstract FavProductDAO productDAO();
}
