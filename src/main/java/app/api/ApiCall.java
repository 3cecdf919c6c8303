/*
 * Turns a completed Retrofit Response into an ApiResult and keeps exceptions from escaping.
 * execute runs the conversion inside a Function0 block. Any Exception from that block becomes
 * ApiResult.Error, carrying the exception's localized message, or "Unknown error" when that is
 * null. Successful responses become Success; for ApiModel bodies, the X-Server-Time header first
 * updates the shared Clock. Failed responses become Error, built from the JSON error body, or from
 * a string resource when there is no error body.
 */
package app.api;

import okhttp3.ResponseBody;

import app.tvguide.ApiError;
import app.tvguide.ApiModel;

import retrofit2.Response;

import app.util.Clock;

import com.google.gson.Gson;

import java.io.Reader;

import app.support.MiscUtilsKt;

import org.json.JSONObject;

import tv.fennovio.FennovioApp;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class ApiCall<T> {
    private final Response<T> response;

    public final ApiResult<T> execute() {
        Function0 block = (Function0) (new Function0() {
            @Override
            public final ApiResult<T> invoke() {
                Response response = getResponse(ApiCall.this);
                ApiResult result;
                String value;
                if (response.isSuccessful()) {
                    Object body = response.body();
                    if (body != null) {
                        if (body instanceof ApiModel) {
                            ApiModel apiModel = (ApiModel) body;
                            // Align the local clock with the time reported by the server
                            value = response.headers().get("X-Server-Time");
                            // The header is parsed with Long.parseLong and converted by toMillis;
                            // when it is absent, the device's current time is used. A non-numeric
                            // header throws NumberFormatException, which the catch in execute
                            // turns into an Error.
                            Clock.setServerTime(value != null ? MiscUtilsKt.toMillis(Long.parseLong(value)) : System.currentTimeMillis());
                        }

                        result = new ApiResult.Success(body);
                    } else {
                        // A successful response with a null body still yields Success, but it
                        // carries an empty JSONObject instead of a T.
                        JSONObject apiModel = new JSONObject();
                        result = new ApiResult.Success(apiModel);
                    }
                } else {
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        Gson gson = new Gson();
                        Reader json = errorBody.charStream();
                        // Only the message and code of the parsed error are copied into a fresh
                        // ApiError.
                        ApiError error = (ApiError) gson.fromJson(json, ApiError.class);
                        value = error.getMessage();
                        int code = error.getCode();
                        result = new ApiResult.Error(new ApiError(value, code, (String) null, 4), (Object) null, 2);
                    } else {
                        int resId = 2131689562;
                        String message = FennovioApp.getInstance().getString(resId);
                        Intrinsics.checkNotNullExpressionValue(message, "instance.getString(resId)");
                        result = new ApiResult.Error(new ApiError(message, 0, (String) null, 6), (Object) null, 2);
                    }
                }

                return (ApiResult) result;
            }
        });
        ApiResult result;
        try {
            // Parse failures from Gson or the header end up in the catch below, so execute itself
            // does not throw an Exception.
            result = (ApiResult) block.invoke();
        } catch (Exception e) {
            String message;
            message = e.getLocalizedMessage();
            if (message == null) {
                message = "Unknown error";
            }
            result = new ApiResult.Error(new ApiError(message, 0, (String) null, 6), (Object) null, 2);
        }

        return result;
    }

    public ApiCall(Response<T> response) {
        super();
        Intrinsics.checkNotNullParameter(response, "response");
        this.response = response;
    }

    public static final Response getResponse(ApiCall call) {
        return call.response;
    }
}
