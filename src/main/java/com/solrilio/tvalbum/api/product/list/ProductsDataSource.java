package com.solrilio.tvalbum.api.product.list;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.DataSource;
import com.solrilio.tvalbum.data.model.Products;

/**
 * Lists products for a level and id through the callback.
 */
public interface ProductsDataSource extends DataSource {
    void listProducts(int level, int id, EndCallback<Products> endCallback);
}
