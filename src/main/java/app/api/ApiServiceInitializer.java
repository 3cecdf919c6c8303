/*
 * Builds the ApiService that ApiClient hands out. It sets up Retrofit with Gson conversion and a
 * base URL from a system property, falling back to a fixed default. The OkHttp client behind it
 * has a disk cache in the app's cache directory, user-agent, logging and header interceptors, and
 * 30-second connect and read timeouts.
 */
package app.api;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;

import okhttp3.logging.HttpLoggingInterceptor;

import interceptors.HeaderInterceptor;
import interceptors.UserAgentInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tv.fennovio.FennovioApp;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class ApiServiceInitializer extends Lambda implements Function0 {
    public static final ApiServiceInitializer INSTANCE = new ApiServiceInitializer();

    ApiServiceInitializer() {
        super(0);
    }

    @Override
    public final ApiService invoke() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        builder.baseUrl(System.getProperty("fennovio.server", "https://api.streaming.example:5227"));
        ApiClient apiClient = ApiClient.INSTANCE;
        String name = "http-cache";
        File cache = new File(FennovioApp.getInstance().getCacheDir(), name);
        // 10485760 bytes is 10 MiB, the size OkHttp keeps the on-disk cache under.
        long cacheSize = (long) 10485760;
        Cache httpCache = new Cache(cache, cacheSize);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.cache(httpCache);
        name = FennovioApp.getAppName();
        clientBuilder.addInterceptor(new UserAgentInterceptor(name));
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // With Level.NONE, the logging interceptor is installed but records nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        clientBuilder.addInterceptor(logging);
        // As a network interceptor, it runs only for requests that reach the network, not for
        // responses served from the cache.
        clientBuilder.addNetworkInterceptor(new HeaderInterceptor());
        TimeUnit unit = TimeUnit.SECONDS;
        long timeout = 30L;
        clientBuilder.connectTimeout(timeout, unit);
        clientBuilder.readTimeout(timeout, unit);
        OkHttpClient client = clientBuilder.build();
        builder.client(client);
        Retrofit retrofit = builder.build();
        return (ApiService) retrofit.create(ApiService.class);
    }
}
