/*
 * Repository for one page of a series' products filtered by tags, using two identically configured
 * SerialProductsDataSource instances.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Products;

import java.util.ArrayList;

public class SerialProductRepository extends BaseRepository<Products> {
    public SerialProductRepository(int series, ArrayList<String> tag, int page) {
        super(new SerialProductsDataSource(series, tag, page), new SerialProductsDataSource(series, tag, page));
    }
}
