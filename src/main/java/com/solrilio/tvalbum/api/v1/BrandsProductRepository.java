/*
 * Repository for one page of a brand's products filtered by tags, built from two separate data
 * sources with the same brand, tags and page.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Products;

import java.util.ArrayList;

public class BrandsProductRepository extends BaseRepository<Products> {
    public BrandsProductRepository(int brandId, ArrayList<String> tags, int page) {
        super(new GenerRemoteProductDataSource(brandId, tags, page), new GenerRemoteProductDataSource(brandId, tags, page));
    }
}
