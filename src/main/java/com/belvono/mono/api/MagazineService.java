/*
 * Declares the Retrofit endpoints that ApiClient binds to the v4 base URL: paged magazine lists,
 * WeChat Pay order creation and inquiry for a magazine, and tea items by date or by id. Each
 * method returns an RxJava Observable, so no request is sent until it is subscribed.
 */
package com.belvono.mono.api;

import com.belvono.mono.model.MagazineTabModel;
import com.belvono.mono.model.TeaItemResponse;
import com.belvono.mono.model.order.OrderResponse;
import com.belvono.mono.model.request.order.QueryOrder;
import com.belvono.mono.model.response.MineMagazineResponse;
import com.belvono.mono.model.response.OrderPayResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface MagazineService {
    /**
     * Paths are relative and resolve under /api/v4/; a null start leaves the query parameter out
     * of the URL.
     */
    @GET("magazine/{type}/explore/")
    Observable<MagazineTabModel> getExploreMagazine(@Path("type") String type,
                                                    @Query("start") Integer start);

    @GET("magazine/mine/")
    Observable<MineMagazineResponse> getMineMagazine(@Query("start") Integer start);

    @POST("wechat_pay/magazine/{mid}/create_order/")
    Observable<OrderResponse> createOrder(@Path("mid") Integer mid);

    @POST("wechat_pay/magazine/{mid}/inquire_order/")
    Observable<OrderPayResponse> queryOrder(@Path("mid") Integer mid, @Body QueryOrder order);

    @GET("tea/{date}/full/")
    Observable<TeaItemResponse> dayFullTea(@Path("date") String date);

    @GET("tea/{tea_id}/")
    Observable<TeaItemResponse> lastTeaInfo(@Path("tea_id") Integer teaId);
}
