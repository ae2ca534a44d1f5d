/*
 * Repository for filter options, backed by two independent FilterTagDataSource instances that send
 * identical requests.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.FilterOption;

import java.util.List;

public class FilterTagsRepository extends BaseRepository<List<FilterOption>> {

    public FilterTagsRepository() {
        super(new FilterTagDataSource(), new FilterTagDataSource());
    }
}
