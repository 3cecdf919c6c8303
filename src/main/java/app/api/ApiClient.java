/*
 * Process-wide holder of the ApiService. ApiServiceInitializer builds the service on the first
 * getApiService call, and later calls return the same instance.
 */
package app.api;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.Intrinsics;

public final class ApiClient {
    public static final ApiClient INSTANCE;
    private static final Lazy apiService;

    private ApiClient() {
    }

    public final ApiService getApiService() {
        Object value = apiService.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-apiService>(...)");
        return (ApiService) value;
    }

    static {
        ApiClient client = new ApiClient();
        INSTANCE = client;
        apiService = LazyKt.lazy(ApiServiceInitializer.INSTANCE);
    }
}
