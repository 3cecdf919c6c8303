/*
 * Holds channel info, a message, overlay visibility and a seek position as LiveData for the UI,
 * and schedules delayed updates to them on the main thread. Each delayed method cancels the
 * pending coroutines in its own scope before launching, so only the latest call's update lands.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InfoViewModel : ViewModel() {

    private val info = MutableLiveData<ChannelInfo>()
    private val seek = MutableLiveData<Long>()
    private val overlayVisible = MutableLiveData<Boolean>()
    private val channelInfo = MutableLiveData<ChannelInfo>()

    /**
     * Separate jobs let each kind of delayed update be cancelled without touching the others.
     */
    private val infoJob = Job()
    private val overlayJob = Job()
    private val seekJob = Job()
    private val infoCoroutineScope = CoroutineScope(Dispatchers.Main + infoJob)
    private val overlayCoroutineScope = CoroutineScope(Dispatchers.Main + overlayJob)
    private val seekCoroutineScope = CoroutineScope(Dispatchers.Main + seekJob)

    /**
     * Once cancelled, later launches in these scopes never run their updates.
     */
    override fun onCleared() {
        infoJob.cancel()
        overlayJob.cancel()
        seekJob.cancel()
    }

    fun setInfo(channelInfo: ChannelInfo) {
        // Cancels nothing, so a reset already scheduled by showInfo can still replace this value.
        info.value = channelInfo
    }

    fun getInfo(): LiveData<ChannelInfo> {
        return info
    }

    fun showMessage(channelInfo: ChannelInfo) {
        this.channelInfo.value = channelInfo
    }

    fun getChannelInfo(): LiveData<ChannelInfo> {
        return channelInfo
    }

    // After two seconds the info is replaced by a hidden one; a new call restarts the wait.
    fun showInfo() {
        infoCoroutineScope.coroutineContext.cancelChildren()
        infoCoroutineScope.launch {
            delay(2_000L)
            info.value = ChannelInfo(hidden = true)
        }
    }

    // Shares the info scope, so it also cancels a pending showInfo reset.
    fun showChannelInfo() {
        infoCoroutineScope.coroutineContext.cancelChildren()
        infoCoroutineScope.launch {
            delay(2_000L)
            channelInfo.value = ChannelInfo(hidden = true)
        }
    }

    fun getOverlayVisible(): LiveData<Boolean> {
        return overlayVisible
    }

    fun hideDelayed(delay: Long, visible: Boolean) {
        // The last call decides: hideDelayed(3000, false) then hideDelayed(500, true) posts only
        // true, after 500 ms.
        overlayCoroutineScope.coroutineContext.cancelChildren()
        overlayCoroutineScope.launch {
            delay(delay)
            overlayVisible.value = visible
        }
    }

    fun seek(position: Long) {
        // seek(10) then seek(20) within 1.3 s posts only 20.
        seekCoroutineScope.coroutineContext.cancelChildren()
        seekCoroutineScope.launch {
            delay(1_300L)
            seek.value = position
        }
    }

    fun getSeekPosition(): LiveData<Long> {
        return seek
    }
}
