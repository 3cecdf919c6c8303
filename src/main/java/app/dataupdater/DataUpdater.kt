/*
 * Keeps one repeating timer: start calls its listener with true at once, then with false every
 * three hours until stop or until the owner's lifecycle scope ends.
 */
package app.dataupdater

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object DataUpdater {

    private var updateJob: Job? = null

    fun start(owner: LifecycleOwner, updateListener: (Boolean) -> Unit) {
        updateListener.invoke(true)

        updateJob?.cancel(null)
        updateJob = owner.lifecycleScope.launch {
            while (true) {
                // 3 × 60 × 60 × 1,000 = 10,800,000 ms, which is three hours.
                delay(3 * 60 * 60 * 1_000)
                updateListener.invoke(false)
            }
        }
    }

    fun stop() {
        updateJob?.cancel()
        updateJob = null
    }

}
