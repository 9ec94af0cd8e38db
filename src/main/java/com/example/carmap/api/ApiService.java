/*
 * Declares the Retrofit GET endpoints, resolved against ApiClient's base URL, with replies read by
 * Gson into Product or a list of Products. Each @Query argument is appended as name=value, so
 * getBought("0912") requests bought?phone=0912. Retrofit leaves a parameter out of the URL when
 * its argument is null.
 */
package com.example.carmap.api;

import com.example.carmap.model.Product;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET("companies")
    Call<List<Product>> getCompany();

    @GET("bought")
    Call<List<Product>> getBought(@Query("phone") String phone);

    @GET("cars")
    Call<List<Product>> getCar(@Query("company") String company);

    @GET("car_pic")
    Call<List<Product>> getCarPic(@Query("car") String car);

    @GET("products")
    Call<List<Product>> getProduct(@Query("car") String car, @Query("field") String field);

    @GET("detail_product")
    Call<List<Product>> getDetailProduct(@Query("code") String code);

    @GET("maps")
    Call<List<Product>> getMap(@Query("code") String code);

    @GET("pic")
    Call<List<Product>> getPic(@Query("id") String id);

    @GET("messages")
    Call<List<Product>> getMessage();

    @GET("login")
    Call<Product> loginOrRegister(@Query("phone") String phone);

    @GET("sub")
    Call<Product> getSub(@Query("phone") String phone);

    @GET("agent")
    Call<Product> getAgent(@Query("phone") String phone);
}
