/*
 * Repository for a company's own categories, backed by two independent
 * SelfCategoryRemoteDataSource instances with the same company id.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Tag;

import java.util.List;

public class SelfCategoryRepository extends BaseRepository<List<Tag>> {
    public SelfCategoryRepository(int companyId) {
        super(new SelfCategoryRemoteDataSource(companyId), new SelfCategoryRemoteDataSource(companyId));
    }
}
