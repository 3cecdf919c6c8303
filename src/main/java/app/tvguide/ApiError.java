/*
 * Carries an error reply with a message, a numeric code and an optional user-facing message.
 * Equality compares all three fields. hashCode folds them in the same order and treats a null
 * userMessage as 0, so it stays consistent with equals. The four-argument constructor lets a
 * caller ask for the default code instead of passing one.
 */
package app.tvguide;

import com.google.gson.annotations.SerializedName;
import text.StringHelper;
import runtime.Checks;

public final class ApiError {

    @SerializedName("message") private final String message;
    @SerializedName("code") private final int code;
    @SerializedName("user_message") private final String userMessage;

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof ApiError))
            return false;
        ApiError that = (ApiError) other;
        if (!Checks.areEqual(this.message, that.message))
            return false;
        if (this.code != that.code)
            return false;
        if (!Checks.areEqual(this.userMessage, that.userMessage))
            return false;
        return true;
    }

    public int hashCode() {
        // Message hash times 31, plus code, times 31 again; the next line then adds the
        // userMessage hash.
        int result = (this.message.hashCode() * 31 + this.code) * 31;
        String userMessage = this.userMessage;
        return result + (userMessage != null ? userMessage.hashCode() : 0);
    }

    public String toString() {
        return StringHelper.builder("Error(message=").append(this.message).append(", code=").append(this.code).append(", userMessage=").append(this.userMessage).append(')').toString();
    }

    // Bit 2 of mask selects the default code 404.
    public ApiError(String message, int code, String userMessage, int mask) {
        // message must not be null, since hashCode dereferences it; userMessage may be null.
        Checks.checkNotNullParameter(message, "message");
        // Only the bit with value 2 is tested. With code 500, mask 2 or 3 yields 404, while mask 0
        // or 1 keeps 500.
        code = (mask & 2) != 0 ? 404 : code;
        this.message = message;
        this.code = code;
        this.userMessage = userMessage;
    }
}
