package app.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.repository.PlayerResult

/**
 * Forwards each result of a source to the mediator the UI observes, and lets the view model
 * post a toast for an error.
 */
class SourceObserver<T>(
    private val mediator: MediatorLiveData<PlayerResult<T>>,
    private val viewModel: BaseViewModel
) : Observer<PlayerResult<T>> {

    override fun onChanged(value: PlayerResult<T>) {
        mediator.value = value
        BaseViewModel.handleResult(viewModel, value)
    }
}
