/*
 * Repository for one page of tagged products, backed by two V1RemoteProductsDataSource instances
 * built from the same brand, tags and page.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Products;

import java.util.ArrayList;

public class TagProductsRepository extends BaseRepository<Products> {
    public TagProductsRepository(int brandId, ArrayList<String> tags, int page) {
        super(new V1RemoteProductsDataSource(brandId, tags, page), new V1RemoteProductsDataSource(brandId, tags, page));
    }
}
