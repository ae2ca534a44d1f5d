/*
 * Sends fire-and-forget tracking hits. Each track call sends the parameter map as the query string
 * of a GET to the track endpoint and only logs the outcome. The Retrofit API is built lazily on
 * first use and kept in a static field. It uses a converter that turns a plain-text body into an
 * Integer.
 */
package com.solrilio.tvalbum.api.track;

import com.solrilio.tvalbum.utils.Logs;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class DataTrack {
    public static Api sApi;

    public static void track(Map<String, Object> params) {
        if (sApi == null) {
            // The base URL is the tvalbum.server system property, or the fallback, plus appapi/.
            // It is read only when the API is first built, so later property changes have no
            // effect.
            sApi = new Retrofit.Builder()
                    .baseUrl(System.getProperty("tvalbum.server", "https://tracking.example/") + "appapi/")
                    .addConverterFactory(new Converter.Factory() {
                        @Override
                        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                            // Only Integer return types get a converter. Returning null lets
                            // Retrofit consult other factories; since none are added, any other
                            // return type cannot be used.
                            if (Integer.class.equals(type)) {
                                return new Converter<ResponseBody, Integer>() {
                                    @Override
                                    public Integer convert(ResponseBody value) throws IOException {
                                        try {
                                            return Integer.valueOf(value.string());
                                        } catch (NumberFormatException e) {
                                            // A non-numeric body yields -1 instead of failing the
                                            // call; for example, a body of "12" gives 12 and any
                                            // text gives -1.
                                            return -1;
                                        }
                                    }
                                };
                            } else {
                                return null;
                            }
                        }
                    })
                    .build()
                    .create(Api.class);
        }

        // The call runs asynchronously and its result is only logged, so callers of track get no
        // result back.
        sApi.track(params).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Logs.logd("数据探针", response.body() + "");
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Logs.logd("数据探针", t + "");
            }
        });
    }

    public interface Api {
        @GET("track")
        Call<Integer> track(@QueryMap Map<String, Object> params);
    }
}
