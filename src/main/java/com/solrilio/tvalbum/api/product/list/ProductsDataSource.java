package com.solrilio.tvalbum.api.product.list;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.DataSource;
import com.solrilio.tvalbum.data.model.Products;

/**
 * Lists one page of a category's products through the callback.
 */
public interface ProductsDataSource extends DataSource {
    void listProducts(int categoryId, int page, EndCallback<Products> endCallback);
}
