/*
 * Contract for a source that loads one product's details and delivers them through an end
 * callback.
 */
package com.solrilio.tvalbum.api.product.details;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.DataSource;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.ProductDetails;

public interface ProductDataSource extends DataSource {
    void getProduct(Product product, EndCallback<ProductDetails> endCallback);
}
