/*
 * Declares an asynchronous source that delivers one page of products for a company through an
 * EndCallback.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.DataSource;
import com.solrilio.tvalbum.data.model.Products;

public interface V1RecommendProductsDataSource extends DataSource {

    void listProducts(int companyID, int page, EndCallback<Products> callback);
}
