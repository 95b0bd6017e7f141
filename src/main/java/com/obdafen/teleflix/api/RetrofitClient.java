package com.obdafen.teleflix.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obdafen.teleflix.utils.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one client of the backend at Constant.BASE_URL. The system property "app.server", when set,
 * names another base URL (a stand-in on this machine). Callbacks come on the main thread, where
 * the app's callbacks touch views. The context is not used, so callers may ask before their own
 * context is ready.
 */
public class RetrofitClient {
    private static RetrofitClient instance;
    private final ApiInterface api;

    private RetrofitClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("app.server", Constant.BASE_URL))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(ApiInterface.class);
    }

    public static synchronized RetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public ApiInterface getAPi() {
        return api;
    }
}
