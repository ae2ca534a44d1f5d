/*
 * Repository for product details that passes the one given Perform instance into both base-class
 * slots.
 */
package com.solrilio.tvalbum.api.product.details;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.ProductDetails;

public class ProductRepository extends BaseRepository<ProductDetails> {

    public ProductRepository(Perform<ProductDetails> perform) {
        super(perform, perform);
    }
}
