/*
 * Declares the album service's endpoints as Retrofit GET requests with query parameters, plus the
 * host constants used to build API, QR code and image addresses. Each method returns an unstarted
 * Call. Single results come in ResponseWrap and page results in PagingResponseWrap, whose count
 * V1RemoteProductsDataSource reports as the total. The data sources enqueue these calls and route
 * the answers through their own callbacks.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.model.Company;
import com.solrilio.tvalbum.data.model.FilterOption;
import com.solrilio.tvalbum.data.model.JsonToken;
import com.solrilio.tvalbum.data.model.Product;
import com.solrilio.tvalbum.data.model.ProductDetails;
import com.solrilio.tvalbum.data.model.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Interface fields are implicitly static and final, so each System.getProperty below is read once,
 * when the interface is initialized; setting tvalbum.server later changes nothing.
 */
public interface V1ApiService {

    // The system property tvalbum.server, when set, points every host at one server (the stand-in
    // in stubs/ for tests and the start command).
    String API_HOST = System.getProperty("tvalbum.server", "https://api.vendor.example/");
    /**
     * Keep the trailing slash: V1ApiCenter appends this to API_HOST for the Retrofit base URL, and
     * relative endpoint paths resolve under the last slash.
     */
    String API_PATH = "album/";
    /**
     * Everything after # is a URL fragment, which is not sent to the server.
     */
    String QR_CODE_HOST = System.getProperty("tvalbum.server", "https://www.vendor.example/") + "tvscan/index.html#/";
    /**
     * fullImageUrl appends the category directly, so this value must end with a slash.
     */
    String OSS_ENDPOINT = System.getProperty("tvalbum.server", "https://images.vendor.example/");
    String IMAGE_URL_SMALL_WEBP = "webptv";
    String IMAGE_URL_MIDDLE_WEBP = "webptvbig";
    String IMAGE_URL_LARGE_WEBP = "webp";

    /**
     * 获取token
     */
    @GET("app/appquery4token")
    Call<ResponseWrap<JsonToken>> getToken(@Query("device_id") String deviceId);

    /**
     * 退出登录
     */
    @GET("app/applogout")
    Call<ResponseWrap<JsonToken>> logout(@Query("device_id") String deviceId);

    /**
     * V1RemoteProductDataSource calls this when its self flag is false and selfProduct otherwise;
     * both send the same id and company_id.
     */
    @GET("frontend/retailproduct")
    Call<ResponseWrap<ProductDetails>> getProduct(@Query("id") int productId, @Query("company_id") int companyId);

    @GET("frontend/retailcompany")
    Call<ResponseWrap<Company>> getCompany(@Query("id") int companyId);

    /**
     * Each employee arrives as a plain string-to-string map rather than a model class.
     */
    @GET("employee/getlistfortv")
    Call<ResponseWrap<List<Map<String, String>>>> listEmployee(@Query("company_id") int companyId);

    //    /frontend/products4category?category_id=
    @GET("frontend/products4category")
    Call<PagingResponseWrap<ArrayList<Product>>> listProducts(@Query("category_id") int category, @Query("page") int page);

    @GET("frontend/selfproduct")
    Call<ResponseWrap<ProductDetails>> selfProduct(@Query("id") int productId, @Query("company_id") int companyId);

    /**
     * The first argument is sent as category_id. V1RemoteProductsDataSource passes its category id
     * here.
     */
    @GET("product/getlistbycategoryid")
    Call<PagingResponseWrap<ArrayList<Product>>> listSelfProducts(@Query("category_id") int category, @Query("page") int page);

    /**
     * Company categories come back as Tag models, the same type the tag level lists use.
     */
    @GET("category/getlistbycompanyid2")
    Call<ResponseWrap<List<Tag>>> listSelfCategories(@Query("company_id") int companyID);

    /**
     * 根据标签名称 获取1级标签
     * @param name 标签名称
     * @param companyID 公司ID
     * @return 1级标签列表
     */
    @GET("mapp/getroottags")
    Call<ResponseWrap<List<Tag>>> listL1Tags(@Query("name") String name, @Query("company_id") int companyID);

    /**
     * 根据标签名称 获取2级标签
     * @param name 标签名称
     * @param l1Name 1级标签名称
     * @param companyID 公司ID
     * @return 2级标签列表
     */
    @GET("mapp/getlevel2tags")
    Call<ResponseWrap<List<Tag>>> listL2Tags(@Query("name") String name,
                                             @Query("tag_name") String l1Name,
                                             @Query("company_id") int companyID);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null l2Name sends no
     * tag_name2 at all.
     */
    @GET("mapp/getlevel3tags")
    Call<ResponseWrap<List<Tag>>> listL3Tags(@Query("name") String name,
                                             @Query("tag_name") String l1Name,
                                             @Query("tag_name2") String l2Name,
                                             @Query("company_id") int companyID);
    //    /mapp/gettags?name="全部"
    @GET("mapp/gettags")
    Call<ResponseWrap<List<FilterOption>>> getTags(@Query("name") String name);

    //    /mapp/tvproducts4tags?company_id=1&tag_names=&page=1
    @GET("mapp/tvproducts4tags")
    Call<PagingResponseWrap<ArrayList<Product>>> filterProducts(@Query("tag_names") String tags,@Query("company_id") int companyID, @Query("page") int page);

    //    /mapp/tvproducts4tagsserial?company_id=80&tag_names=&page=1
    @GET("mapp/tvproducts4tagsserial")
    Call<PagingResponseWrap<ArrayList<Product>>> listProductsOfSerial(@Query("tag_names") String tags,
                                                                      @Query("company_id") int companyID,
                                                                      @Query("page") int page);

    //    /mapp/tvproducts4tagsbrand?company_id=80&tag_names=&page=1
    @GET("mapp/tvproducts4tagsbrand")
    Call<PagingResponseWrap<ArrayList<Product>>> listProductsOfBrands(@Query("tag_names") String tags,
                                                                      @Query("company_id") int companyID,
                                                                      @Query("page") int page);

    /**
     * Sends only company_id and page, with no tag or category filter.
     */
    @GET("mapp/products4factory")
    Call<PagingResponseWrap<ArrayList<Product>>> recommendProducts(@Query("company_id") int companyID,
                                                                   @Query("page") int page);
}
