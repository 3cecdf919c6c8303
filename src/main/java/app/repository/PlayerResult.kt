package app.repository

import app.tvguide.ApiError

/**
 * One outcome of a load: a status (Status.SUCCESS or Status.ERROR), the data if any, and the error.
 */
data class PlayerResult<T>(val status: Int, val data: T?, val error: ApiError?) {

    object Status {
        const val SUCCESS = 1
        const val ERROR = 2
    }

    companion object {
        fun <T> success(data: T?): PlayerResult<T> = PlayerResult(Status.SUCCESS, data, null)
    }
}
