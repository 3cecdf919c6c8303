package app.api;

import I1.Cache;
import I1.OkHttpClient;

import app.retrofit.Retrofit;

import c2.GsonConverterFactory;

import h1.Gson;

import interceptors.HeaderInterceptor;
import interceptors.UserAgentInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tv.fennovio.FennovioApp;

import x1.Function0;

import y1.Lambda;

/**
 * Builds the single ApiService: Gson conversion, base URL, disk cache and the OkHttp client
 * settings.
 */
final class ApiServiceInitializer extends Lambda implements Function0 {
    public static final ApiServiceInitializer INSTANCE = new ApiServiceInitializer();

    ApiServiceInitializer() {
        super(0);
    }

    @Override
    public final ApiService invoke() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        // Host and explicit port with no path, so the relative endpoint paths resolve at the root.
        builder.baseUrl("https://api.streaming.example:5227");
        ApiClient apiClient = ApiClient.INSTANCE;
        String name = "http-cache";
        FennovioApp app = FennovioApp.Companion;
        // The response cache lives in a "http-cache" folder under the app cache dir. It is capped
        // at 10485760 bytes, which is 10 MiB.
        File cache = new File(FennovioApp.getInstance().getCacheDir(), name);
        long cacheSize = (long) 10485760;
        Cache httpCache = new Cache(cache, cacheSize);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.cache(httpCache);
        name = FennovioApp.getAppName();
        clientBuilder.a(new UserAgentInterceptor(name));
        T1.a_2 logging = new T1.a_2();
        logging.e(1);
        clientBuilder.a(logging);
        clientBuilder.b(new HeaderInterceptor());
        TimeUnit unit = TimeUnit.SECONDS;
        // The same 30-second value is passed to both calls below.
        long timeout = 30L;
        clientBuilder.e(timeout, unit);
        clientBuilder.f(timeout, unit);
        OkHttpClient client = clientBuilder.build();
        builder.d(client);
        Retrofit retrofit = builder.build();
        return (ApiService) retrofit.create(ApiService.class);
    }
}
