package com.solrilio.tvalbum.api;

import com.solrilio.tvalbum.data.model.Product;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Calls whose answer is not wrapped in status/msg/data. Paths resolve under V1ApiService.API_PATH
 * like V1ApiService's.
 */
public interface ApiService {

    /**
     * One page of products matching the tag name and filter, as a bare JSON array.
     */
    @GET("mapp/searchbytags")
    Call<List<Product>> searchByTags(@Query("name") String name,
                                     @Query("company_id") int companyId,
                                     @Query("filter") String filter,
                                     @Query("page") int page);
}
