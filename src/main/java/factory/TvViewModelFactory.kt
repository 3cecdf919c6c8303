package factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.TvRepository
import app.viewmodel.TVViewModel
import base.AppDispatchers

/**
 * Makes the TVViewModel with the repository and dispatchers the fragment hands in.
 */
class TvViewModelFactory(
    private val repository: TvRepository,
    private val dispatchers: AppDispatchers
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TVViewModel(repository, dispatchers) as T
}
