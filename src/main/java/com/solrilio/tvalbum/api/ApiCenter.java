package com.solrilio.tvalbum.api;

import com.solrilio.tvalbum.api.cliant.ClientBuilder;
import com.solrilio.tvalbum.api.v1.V1ApiService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiService on the V1 host, sharing ClientBuilder's client and so its token header and logging.
 */
public class ApiCenter {

    public static class SingletonHolder {
        public static final ApiService instance = new Retrofit.Builder()
                .baseUrl(V1ApiService.API_HOST + V1ApiService.API_PATH)
                .addConverterFactory(GsonConverterFactory.create())
                .client(ClientBuilder.base())
                .build()
                .create(ApiService.class);
    }

    public static ApiService create() {
        return SingletonHolder.instance;
    }
}
