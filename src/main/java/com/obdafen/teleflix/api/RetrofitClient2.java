package com.obdafen.teleflix.api;

import android.os.Handler;
import android.os.Looper;

import com.obdafen.teleflix.utils.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A client of Constant.BASE_URL_MSISDN, the plain-HTTP host where the operator adds the caller's
 * number. The system property "app.server" points it elsewhere, as it does RetrofitClient.
 */
public class RetrofitClient2 {

    public Retrofit getTestClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("app.server", Constant.BASE_URL_MSISDN))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
