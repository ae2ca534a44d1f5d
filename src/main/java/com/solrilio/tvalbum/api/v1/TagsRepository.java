/*
 * Repository for a tag list that passes the given raw Perform into both base-class slots.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.BaseRepository;
import com.solrilio.tvalbum.data.model.Tag;

import java.util.List;

public class TagsRepository extends BaseRepository<List<Tag>> {
    public TagsRepository(BaseRepository.Perform perform) {
        super(perform, perform);
    }
}
