/*
 * Passes the same Perform object as both BaseRepository constructor arguments, so both roles run
 * one source.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Products;

public class V1RecommendProductRepository extends BaseRepository<Products> {

    public V1RecommendProductRepository(Perform<Products> perform) {
        super(perform, perform);
    }
}
