package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.DataSource;
import com.solrilio.tvalbum.data.model.Products;

public interface V1TagProductsDataSource extends DataSource {

    /**
     * Asynchronous: the products arrive through callback. tags is the comma-joined tag list that
     * goes to the server; implementers may leave tag unused.
     */
    void listProducts(String tag, int companyID, String tags, int page, EndCallback<Products> callback);
}
