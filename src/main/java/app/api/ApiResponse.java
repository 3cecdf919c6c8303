/*
 * Immutable pair of an optional data value and an optional ApiError, with value-based equals,
 * hashCode and toString.
 */
package app.api;

import text.StringHelper;

import kotlin.jvm.internal.Intrinsics;

public final class ApiResponse<T> {
    private final T data;
    private final app.tvguide.ApiError error;

    public final T getData() {
        return this.data;
    }

    public final app.tvguide.ApiError getError() {
        return this.error;
    }

    /**
     * Bits of i decide which arguments are dropped: bit 1 sets data to null and bit 2 sets error
     * to null. For example, i = 1 keeps only error, and i = 3 (used by the no-arg constructor)
     * leaves both null.
     */
    public ApiResponse(Object data, app.tvguide.ApiError error, int i) {
        Object resolvedData = (i & 1) != 0 ? null : data;
        app.tvguide.ApiError resolvedError = (i & 2) != 0 ? null : error;
        this.data = (T) resolvedData;
        this.error = resolvedError;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ApiResponse)) {
            return false;
        } else {
            ApiResponse that = (ApiResponse) other;
            if (!Intrinsics.areEqual(this.data, that.data)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.error, that.error);
            }
        }
    }

    @Override
    public int hashCode() {
        T data = this.data;
        int dataHash;
        if (data == null) {
            dataHash = 0;
        } else {
            data = this.data;
            dataHash = data.hashCode();
        }

        // The hash is 31 * dataHash + errorHash, with a null field counting as 0, so equal
        // responses hash alike.
        int result = dataHash * 31;
        app.tvguide.ApiError error = this.error;
        int errorHash;
        if (error == null) {
            errorHash = 0;
        } else {
            error = this.error;
            errorHash = error.hashCode();
        }

        return result + errorHash;
    }

    @Override
    public String toString() {
        return StringHelper.builder("ApiResponse(data=").append(this.data).append(", error=").append(this.error).append(')').toString();
    }

    public ApiResponse() {
        this((Object) null, (app.tvguide.ApiError) null, 3);
    }
}
