/*
 * Retrofit service with one GET to "testnetwork", whose body is read as a String.
 */
package com.solrilio.tvalbum.api.cliant;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ExternalApi {
    @GET("testnetwork")
    Call<String> checkNetwork();
}
