/*
 * Builds a product list repository from two separate V1RemoteProductsDataSource objects with the
 * same category id and page, so each keeps its own calls and callback.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Products;

/**
 * 产品信息仓库
 */
public class V1ProductsRepository extends BaseRepository<Products> {

    /**
     * 获取产品列表
     * @param category      类型 id
     * @param page          页索引
     */
    public V1ProductsRepository(int category, int page) {
        super(new V1RemoteProductsDataSource(category, page),
                new V1RemoteProductsDataSource(category, page));
    }
}
