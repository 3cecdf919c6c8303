package app.repository

import app.api.ApiResponse

/**
 * A resource that is never stored: every build asks the network and publishes its answer.
 */
abstract class NetworkOnlyResource<ResultType : Any, RequestType> : NetworkBoundResource<ResultType, RequestType>() {

    override suspend fun loadFromDb(): ResultType? = null

    override fun shouldRefetch(data: ResultType?): Boolean = true

    override suspend fun saveCallResult(item: ApiResponse<RequestType>) {}

    override fun shouldUseNetworkResult() = true
}
