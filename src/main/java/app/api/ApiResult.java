/*
 * Result type returned by ApiCall.execute. Success wraps the decoded body, and Error wraps an
 * ApiError. Each nested class passes a null DefaultConstructorMarker to the base constructor, and
 * the marker argument is not read. Callers tell the outcomes apart by type and read getData or
 * getError from the matching subclass.
 */
package app.api;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.tvguide.ApiError;

import text.StringHelper;

import kotlin.jvm.internal.Intrinsics;

public abstract class ApiResult<T> {

    public ApiResult(DefaultConstructorMarker marker) {
    }

    private ApiResult() {
    }

    public static final class Success<T> extends ApiResult<T> {
        private final T data;

        public final T getData() {
            return this.data;
        }

        public Success(T data) {
            super((DefaultConstructorMarker) null);
            // data is stored as given; ApiCall passes the response body, or an empty JSONObject
            // when the body was null.
            this.data = data;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            else if (!(other instanceof ApiResult.Success)) return false;
            else {
                ApiResult.Success that = (ApiResult.Success) other;
                // Two Success values are equal when their data values are equal by
                // Intrinsics.areEqual, which also treats two nulls as equal.
                if (!Intrinsics.areEqual(this.data, that.data)) return false;
                else return true;
            }
        }

        @Override
        public int hashCode() {
            return this.data.hashCode();
        }

        @Override
        public String toString() {
            return StringHelper.builder("Success(data=").append(this.data).append(')').toString();
        }
    }

    public static final class Error<T> extends ApiResult<T> {

        private final ApiError error;
        private final T data;

        public final ApiError getError() {
            return this.error;
        }

        public Error(ApiError apiError, Object obj, int i) {
            super((DefaultConstructorMarker) null);
            this.error = apiError;
            this.data = null;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Error)) {
                return false;
            } else {
                // Equality requires both the error and data fields to match.
                Error that = (Error) other;
                if (!Intrinsics.areEqual(this.error, that.error)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.data, that.data);
                }
            }
        }

        @Override
        public int hashCode() {
            // The hash is 31 * error hash plus the data hash, with null data counting as 0.
            int result = this.error.hashCode() * 31;
            T data = this.data;
            return result + (data == null ? 0 : data.hashCode());
        }

        @Override
        public String toString() {
            return StringHelper.builder("Error(error=").append(this.error).append(", data=").append(this.data).append(')').toString();
        }
    }
}
