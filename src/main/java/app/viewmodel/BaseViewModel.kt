package app.viewmodel

import F1.q_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.i_2
import androidx.lifecycle.o_2
import androidx.lifecycle.u
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.v_2
import app.repository.PlayerResult
import repository.Repository
import tv.fennovio.R
import tv.fennovio.FennovioApp
import app.tvguide.ApiError

/**
 * Every ViewModel inheritor should have a repository object..
 */
abstract class BaseViewModel(val repository: Repository) : u() {

  private val resultData = MutableLiveData<ToastMessage<String>>()
  val data: LiveData<ToastMessage<String>>
    get() = resultData

  companion object {
    @JvmStatic
    public fun handleResult(viewModel: BaseViewModel, result: PlayerResult<out Any?>) {
      // A toast is posted only for status 2 with a non-null error.
      if(result.status == 2 && result.error != null) {
        viewModel.resultData.m(ToastMessage(result.error.message))
      }
    }
  }

  protected fun <T> launchData(_mediatorData: o_2<PlayerResult<T>>, _source: LiveData<PlayerResult<T>>,
      scope: q_2 = i_2.b(this),
      doDelay: Boolean = false,
      call: suspend () -> LiveData<PlayerResult<T>>): v_2 =
      kotlinx.coroutines.l(scope,
          CoroutineExceptionHandler { _, _ ->
            kotlinx.coroutines.l(scope, null, 0, {
              kotlinx.coroutines.q(repository.mainDispatcher) {
                // On any failure, a PlayerResult with status 2, no data and code 400 is published
                // on mainDispatcher.
                val error = FennovioApp.getInstance().getString(R.string.unknown_failure_reason)
                val result = PlayerResult<T>(2, null, ApiError(error, 400))
                val dataToEmit = o_2<PlayerResult<T>>().apply { k(result) }
                _mediatorData.n(dataToEmit, object :
                        androidx.lifecycle.q_2<PlayerResult<T>> {
                  override fun a(t: PlayerResult<T>) {
                    _mediatorData.m(t)
                    // Each value from the error source is forwarded to _mediatorData and also
                    // checked for a toast.
                    BaseViewModel.handleResult(this@BaseViewModel, t)
                  }
                })
              }
            }, 3, null)
          }, 0, {

        var itemLiveData = _source
        // _source is passed to o() before the call result is attached with n().
        _mediatorData.o(_source)
        kotlinx.coroutines.q(repository.ioDispatcher) {
          // With doDelay set, the call waits five seconds on ioDispatcher before running.
          if(doDelay) kotlinx.coroutines.f(5_000)
          itemLiveData = call()
        }

        // The observer is attached on mainDispatcher, after the call has finished on ioDispatcher.
        kotlinx.coroutines.q(repository.mainDispatcher) {
          _mediatorData.n(itemLiveData,
              SourceObserver<T>(_mediatorData, this@BaseViewModel))
        }
      }, 2, null)
}
