/*
 * Feeds the results of asynchronous calls into MediatorLiveData and turns error results into toast
 * messages. launchData runs the supplied call on dispatchers.io, then on dispatchers.main attaches
 * the returned LiveData to the mediator, first detaching that mediator's previous source as
 * recorded in sources. If the coroutine fails, the exception handler instead attaches a built
 * error result the same way. handleResult pushes an ERROR result's message into resultData, which
 * callers read through data.
 */
package app.viewmodel

import kotlinx.coroutines.CoroutineScope
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.repository.PlayerResult
import base.AppDispatchers
import tv.fennovio.R
import tv.fennovio.FennovioApp
import app.tvguide.ApiError

/**
 * Every ViewModel inheritor should have a repository object..
 */
abstract class BaseViewModel(val dispatchers: AppDispatchers) : ViewModel() {

  private val resultData = MutableLiveData<ToastMessage<String>>()
  // The source each mediator got from its last call, removed when the next call's source comes.
  private val sources = HashMap<LiveData<*>, LiveData<*>>()
  val data: LiveData<ToastMessage<String>>
    get() = resultData

  companion object {
    @JvmStatic
    public fun handleResult(viewModel: BaseViewModel, result: PlayerResult<out Any?>) {
      // Only an ERROR status with a non-null error produces a message. A success, or an error
      // without details, leaves data unchanged. setValue must be called on the main thread.
      if(result.status == PlayerResult.Status.ERROR && result.error != null) {
        viewModel.resultData.setValue(ToastMessage(result.error.message))
      }
    }
  }

  protected fun <T> launchData(_mediatorData: MediatorLiveData<PlayerResult<T>>, _source: LiveData<PlayerResult<T>>,
      scope: CoroutineScope = viewModelScope,
      doDelay: Boolean = false,
      call: suspend () -> LiveData<PlayerResult<T>>): Job =
      scope.launch(
          CoroutineExceptionHandler { _, _ ->
            scope.launch {
              withContext(dispatchers.main) {
                val error = FennovioApp.getInstance().getString(R.string.unknown_failure_reason)
                // The exception itself is ignored, and every failure is reported as code 400 with
                // the localized unknown-failure text.
                val result = PlayerResult<T>(PlayerResult.Status.ERROR, null, ApiError(error, 400, null, 0))
                val dataToEmit = MediatorLiveData<PlayerResult<T>>().apply { postValue(result) }
                // put returns the source this mediator had before, which is then removed, so only
                // the latest source feeds the mediator.
                sources.put(_mediatorData, dataToEmit)?.let { _mediatorData.removeSource(it) }
                _mediatorData.addSource(dataToEmit, object :
                        androidx.lifecycle.Observer<PlayerResult<T>> {
                  override fun onChanged(t: PlayerResult<T>) {
                    _mediatorData.setValue(t)
                    BaseViewModel.handleResult(this@BaseViewModel, t)
                  }
                })
              }
            }
          }) {

        var itemLiveData = _source
        // _source is passed to removeSource() before the call result is attached with addSource().
        _mediatorData.removeSource(_source)
        withContext(dispatchers.io) {
          // With doDelay set, the call waits 5 seconds before it runs.
          if(doDelay) delay(5_000)
          itemLiveData = call()
        }

        withContext(dispatchers.main) {
          sources.put(_mediatorData, itemLiveData)?.let { _mediatorData.removeSource(it) }
          _mediatorData.addSource(itemLiveData,
              SourceObserver<T>(_mediatorData, this@BaseViewModel))
        }
      }
}
