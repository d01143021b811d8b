/*
 * Builds Retrofit service proxies that all share one in-memory cookie store, so cookies set by a
 * response are sent with later requests to the same host. Gson parses dates with a pattern that
 * carries no time zone. The base URL can be overridden with the brilaza.api.url system property.
 */
package com.brilaza.api;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {


    // In-memory cookie store keyed by host
    private static CookieJar cookieJar = new CookieJar() {
        private final HashMap<String, List<Cookie>> cookies = new HashMap<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Each response replaces the host's stored list instead of merging into it, so the
            // newest batch wins.
            this.cookies.put(url.host(), cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies =  this.cookies.get(url.host());
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    };


    private static OkHttpClient.Builder httpClientBuilder =
            new OkHttpClient.Builder().cookieJar(cookieJar);

    private static Retrofit.Builder retrofitBuilder =
            new Retrofit.Builder()
                    .baseUrl(System.getProperty("brilaza.api.url", "https://clinic.example/mobile/20140624/3_013/"))
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()));


    public static <S> S createService(Class<S> serviceClass) {
        // A new OkHttpClient is built on every call, but each one uses the same static cookie jar.
        Retrofit retrofit = retrofitBuilder.client(httpClientBuilder.build()).build();
        return retrofit.create(serviceClass);
    }

}
