/*
 * Builds, once per process, the Retrofit proxy for V1ApiService on an OkHttp client that speaks
 * only HTTP/1.1, retries failed connections and limits each call to three seconds. An application
 * interceptor reads the current user's token on every request and adds it as a token header,
 * except on the token request itself. useDefaultSSLCheck writes the platform's default TLS checks
 * into an existing client's private fields by reflection. fullImageUrl joins image paths onto the
 * image endpoint.
 */
package com.solrilio.tvalbum.api.v1;

import android.text.TextUtils;

import com.solrilio.tvalbum.api.SimpleHttpLoggingInterceptor;
import com.solrilio.tvalbum.app.YmtApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 接口中心
 *
 */
public class V1ApiCenter {

    /**
     * Holder idiom: instance is created the first time SingletonHolder is accessed, and JVM class
     * initialization makes that happen once even when several threads call create together.
     */
    public static class SingletonHolder {
        public static final V1ApiService instance = createApiService();
    }

    public static V1ApiService create() {
        return SingletonHolder.instance;
    }

    /**
     * Each call builds a new client and proxy; the shared one comes from create.
     */
    public static V1ApiService createApiService() {
        SimpleHttpLoggingInterceptor httpLoggingInterceptor = new SimpleHttpLoggingInterceptor(SimpleHttpLoggingInterceptor.Logger.DEFAULT);
        // Request and response lines only: the token header and the answers, which carry the
        // token, would be readable in the device log.
        httpLoggingInterceptor.setLevel(SimpleHttpLoggingInterceptor.Level.BASIC);
        httpLoggingInterceptor.setLogHeaders(false);
        // The logging interceptor is a network interceptor, so it runs after the application
        // interceptor below. callTimeout covers the whole call,
        // retries included; when it expires OkHttp raises InterruptedIOException, which the data
        // sources treat as offline.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true)
                .callTimeout(3000, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    // The token is read per request, not when the client is built, so a token
                    // obtained later is used without rebuilding the service.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // 除获取 token 的请求外，均附带 token 头
                        String token = YmtApplication.sSelf.user().getJwtToken();
                        List<String> pathSegments = chain.request().url().pathSegments();
                        // Query parameters are not path segments, so for
                        // app/appquery4token?device_id=x the last segment is appquery4token.
                        String path = pathSegments.get(pathSegments.size() - 1);
                        if (!TextUtils.isEmpty(token) && !path.equals("appquery4token")) {
                            // addHeader appends, so a token header already on the request is kept
                            // and a second one is added.
                            return chain.proceed(chain.request().newBuilder().addHeader("token", token).build());
                        }
                        return chain.proceed(chain.request());
                    }
                })
                .addNetworkInterceptor(httpLoggingInterceptor)
                .build();

        // API_PATH ends with a slash and the endpoint paths start without one, so Retrofit
        // resolves them under it: app/appquery4token becomes API_HOST + album/app/appquery4token.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(V1ApiService.API_HOST + V1ApiService.API_PATH)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit.create(V1ApiService.class);
    }

    public static void handleTokenExpired(Interceptor.Chain chain) {
    }

    /**
     * 使用平台默认的SSL证书与主机名校验
     *
     * @param obj OkHttpClient
     */
    public static void useDefaultSSLCheck(Object obj) {
        SSLContext sslContext = null;
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        // The two fields are written in order, so an exception on the second leaves the hostname
        // verifier already replaced; exceptions here are only printed, never passed to the caller.
        try {
            Class<?> okHttpClientClass = Class.forName("okhttp3.OkHttpClient");

            // 割接hostnameVerifier
            Field hostnameVerifierField = okHttpClientClass.getDeclaredField("hostnameVerifier");
            hostnameVerifierField.setAccessible(true);
            hostnameVerifierField.set(obj, hostnameVerifier);

            //SSLSocketFactory割接HTTPS
            Field sslSocketFactoryField = okHttpClientClass.getDeclaredField("sslSocketFactory");
            sslSocketFactoryField.setAccessible(true);
            sslSocketFactoryField.set(obj, sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty category is returned as given; otherwise category webptv with detailURL
     * a.jpg gives OSS_ENDPOINT + webptv/a.jpg.
     */
    public static String fullImageUrl(String category, String detailURL) {
        if (TextUtils.isEmpty(category)) {
            return category;
        }
        return V1ApiService.OSS_ENDPOINT + category + '/' + detailURL;
    }
}
