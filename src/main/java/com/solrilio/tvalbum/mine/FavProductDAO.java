package com.solrilio.tvalbum.mine;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import io.reactivex.Flowable;

/**
 * Written out by hand in FavProductDAO_Impl; room-compiler does not run on this project.
 */
@Dao
public interface FavProductDAO {

    /**
     * Favouriting a product twice keeps one row, the latest. Returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(FavProductTable product);

    /**
     * Matches by id; returns the number of rows removed.
     */
    @Delete
    int delete(FavProductTable product);

    /**
     * Every favourite, read once on the io scheduler.
     */
    @Query("SELECT * FROM fav_products")
    Flowable<List<FavProductTable>> all();
}
