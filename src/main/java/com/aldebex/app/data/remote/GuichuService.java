/*
 * Declares the backend calls as a Retrofit interface and builds a client for it. Each call returns
 * an Observable wrapping a BaseResponse whose data type is picked per endpoint. The HTTP request
 * runs when the Observable is subscribed.
 */
package com.aldebex.app.data.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldebex.app.data.remote.request.AddVideoRequest;
import com.aldebex.app.data.remote.request.FeedbackRequest;
import com.aldebex.app.data.remote.response.AddVideoResponse;
import com.aldebex.app.data.remote.response.BaseResponse;
import com.aldebex.app.data.remote.response.QiniuTokenResponse;
import com.aldebex.app.data.remote.response.SuccessResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface GuichuService {

    @POST("qiniuToken")
    @FormUrlEncoded
    Observable<BaseResponse<QiniuTokenResponse>> get7NiuToken(@Field("bucket") String bucket, @Field("name") String name);

    @POST("feedback")
    Observable<BaseResponse<SuccessResponse>> addFeedback(@Body FeedbackRequest feedbackRequest);

    @POST("video")
    Observable<BaseResponse<AddVideoResponse>> addVideo(@Body AddVideoRequest addVideoRequest);

    class GuichuServiceFactory {
        /**
         * Builds a fresh OkHttp client and Retrofit instance on every call and reads the base URL
         * at that moment. Retrofit rejects a base URL that does not end in "/", and the relative
         * paths above are resolved against it.
         */
        public static GuichuService create() {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE makes the interceptor log nothing, so it is in the chain but silent.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build();
            Gson gson = new GsonBuilder()
                .create();

            return new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(GuichuService.class);
        }
    }
}
