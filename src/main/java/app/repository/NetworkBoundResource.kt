/*
 * Loads data for one request: it reads the local database first, and shouldRefetch decides whether
 * to go to the network. A successful fetch is saved through saveCallResult, then either the
 * network data or a fresh database read is published. A failed fetch publishes ERROR with whatever
 * the database holds plus the error. Subclasses supply the database and network steps, and results
 * reach observers only through the LiveData returned by asLiveData.
 */
package app.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.ApiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

abstract class NetworkBoundResource<ResultType : Any, RequestType> {

    private val result = MutableLiveData<PlayerResult<ResultType>>()
    /**
     * Passing this Job to launch makes the work its child and not a child of the caller's Job, so
     * cancelling the caller does not stop a load that has already started.
     */
    private val job = Job()

    fun asLiveData(): LiveData<PlayerResult<ResultType>> = result

    /**
     * The dispatcher and other context elements come from the calling coroutine's context, so the
     * loading runs wherever the caller runs.
     */
    suspend fun build(): NetworkBoundResource<ResultType, RequestType> {
        CoroutineScope(coroutineContext).launch(job) {
            val loadedData = loadFromDb()
            // shouldRefetch receives null when loadFromDb finds nothing stored.
            if (shouldRefetch(loadedData)) {
                loadData()
            } else {
                Log.d(
                    NetworkBoundResource::class.java.name,
                    "Return data from local database"
                )
                setResult(
                    PlayerResult(
                        PlayerResult.Status.SUCCESS,
                        loadedData,
                        null
                    )
                )
            }
        }
        // Returns before loading finishes; results arrive only through asLiveData.
        return this
    }

    private suspend fun loadData(): Boolean {
        Log.d(
            NetworkBoundResource::class.java.name,
            "Fetch data from network"
        )
        val apiResponse = createCallAsync()
        // A null error is treated as success, whatever data holds.
        if (apiResponse.error == null) {
            Log.e(
                NetworkBoundResource::class.java.name,
                "Data fetched from network"
            )
            saveCallResult(apiResponse)
            // This is false unless overridden, so by default the database is read again after
            // saving and observers get the stored form, not the raw response.
            if (shouldUseNetworkResult()) {
                val interestingResultFromRequestType: ResultType =
                    apiResponse.data as ResultType
                setResult(
                    PlayerResult(
                        PlayerResult.Status.SUCCESS,
                        interestingResultFromRequestType,
                        null
                    )
                )
            } else {
                setResult(
                    PlayerResult.success(loadFromDb())
                )
            }
            return true
        } else {
            // On failure the database is still read, so observers can show stale data along with
            // the error.
            Log.e(
                NetworkBoundResource::class.java.name,
                "An error happened: " + apiResponse.error?.message
            )
            setResult(
                PlayerResult(
                    PlayerResult.Status.ERROR,
                    loadFromDb(),
                    apiResponse.error!!
                )
            )
            return false
        }
    }

    /**
     * Returns null when nothing is stored. That null is passed to shouldRefetch and may be
     * published as the data.
     */
    protected abstract suspend fun loadFromDb(): ResultType?

    protected abstract fun shouldRefetch(data: ResultType?): Boolean

    protected abstract suspend fun createCallAsync(): ApiResponse<RequestType>

    protected abstract suspend fun saveCallResult(item: ApiResponse<RequestType>)

    /**
     * Overrides that return true publish the network response directly, skipping the extra
     * database read.
     */
    protected open fun shouldUseNetworkResult() = false

    private fun setResult(newValue: PlayerResult<ResultType>) {
        // Equal values are skipped so observers aren't notified again. build runs off the main
        // thread, so the value is posted to it.
        if (result.value != newValue) {
            result.postValue(newValue)
        }
    }

}
