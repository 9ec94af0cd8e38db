package com.example.carmap.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * The server's address, a setting: by default the stubs/ server on this machine.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // Rebuilt whenever BASE_URL has changed since the last build, so a new address applies
        // from the next request on.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            // Callbacks run on the main thread, as on a device, so they may touch views and toast.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
