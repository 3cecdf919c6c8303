/*
 * Holds a TV player's screen state: the selected channel and date, and five result streams
 * (channel data, EPG, playback URL, update info, ad). Each stream is a MediatorLiveData exposed
 * read-only and paired with a source field; both are handed to launchData along with a repository
 * call. Channel and date picks are debounced on their own Main-thread scopes, which onCleared
 * cancels. updatePlayed throttles requestEpg, which turns the fetched time into a one-day range in
 * seconds before asking the repository.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.AppDispatchers
import app.repository.PlayerResult
import app.util.Clock
import org.joda.time.DateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.repository.TvRepository
import support.toMillis
import support.toSeconds
import tv.fennovio.R
import tv.fennovio.FennovioApp
import app.tvguide.AdUrl
import app.tvguide.ChannelState
import app.tvguide.FetchedEpg
import app.tvguide.PlaybackState
import app.tvguide.TVChannel
import app.tvguide.UpdateInfo
import java.util.concurrent.TimeUnit

class TVViewModel(internal val repository: TvRepository, dispatchers: AppDispatchers) :
    BaseViewModel(dispatchers) {
    /**
     * These scopes are separate from viewModelScope, so clearing a pending selection with
     * cancelChildren touches only that selection's coroutines.
     */
    private val channelJob: Job = Job()
    private val channelScope: CoroutineScope = CoroutineScope(Dispatchers.Main + channelJob)
    private val dateJob: Job = Job()
    private val dateScope: CoroutineScope = CoroutineScope(Dispatchers.Main + dateJob)
    /**
     * Starting at zero makes the first updatePlayed call always pass the one-second check.
     */
    private var lastRefreshMillis = 0L
    @Volatile
    private var urlJob: Job? = null

    private val selectedChannel = MutableLiveData<TVChannel>()
    val selectedChannelData: LiveData<TVChannel> = selectedChannel

    private val selectedDate = MutableLiveData<DateTime>()
    val selectedDateData: LiveData<DateTime> = selectedDate

    private val tvData = MediatorLiveData<PlayerResult<ChannelState>>()
    /**
     * Starts as an empty source and is passed to launchData with the mediator each time the data
     * is loaded.
     */
    private var tvDataLive: LiveData<PlayerResult<ChannelState>> = MutableLiveData()
    val tvDataResult: LiveData<PlayerResult<ChannelState>>
        get() {
            return tvData
        }

    private val epg = MediatorLiveData<PlayerResult<FetchedEpg>>()
    private var epgLive: LiveData<PlayerResult<FetchedEpg>> = MutableLiveData()
    val epgResult: LiveData<PlayerResult<FetchedEpg>>
        get() {
            return epg
        }

    private val playback = MediatorLiveData<PlayerResult<PlaybackState>>()
    private var playbackLive: LiveData<PlayerResult<PlaybackState>> = MutableLiveData()
    val playbackResult: LiveData<PlayerResult<PlaybackState>>
        get() {
            return playback
        }

    private val updates = MediatorLiveData<PlayerResult<List<UpdateInfo>>>()
    private var updatesLive: LiveData<PlayerResult<List<UpdateInfo>>> = MutableLiveData()
    val updatesResult: LiveData<PlayerResult<List<UpdateInfo>>>
        get() {
            return updates
        }

    private val ad = MediatorLiveData<PlayerResult<AdUrl>>()
    private var adLive: LiveData<PlayerResult<AdUrl>> = MutableLiveData()
    val adResult: LiveData<PlayerResult<AdUrl>>
        get() {
            return ad
        }


    fun getUrl(playedData: PlaybackState, force: Boolean) = viewModelScope.launch(dispatchers.io) {
        val id = playedData.channel.id

        // remember the last played channel
        val application = FennovioApp.instance
        // The id is saved before the stream is requested, so it is stored even if the request
        // later fails or is replaced.
        val editor = FennovioApp.getPrefs().edit()
        editor.putString(application.getString(R.string.pref_fennovio_last), id)
        editor.apply()

        // A newer request replaces one still waiting, so an older stream never lands after it.
        urlJob?.cancel()
        urlJob = launchData(playback, playbackLive, viewModelScope, force) {
            repository.getUrl(playedData)
        }
    }

    fun requestEpg(
        playedData: PlaybackState,
        fetchedData: PlaybackState,
        force: Boolean = false,
        forceLive: Boolean = false
    ) {
        // A zero time means no server time is known yet, so nothing is launched.
        if (fetchedData.gmtNow == 0L) return
        viewModelScope.launch(dispatchers.io) {
            val gmtLocal = fetchedData.gmtNow.toMillis()
            val dateTime = DateTime(gmtLocal)
            val gmtStartOfDay = dateTime.withTimeAtStartOfDay()
            // for today, the range may start two hours before the start of the day
            val offset = if (TimeUnit.MILLISECONDS.toHours(dateTime.zone.getOffset(dateTime).toLong()) <= 2 && gmtStartOfDay.millis == DateTime(Clock.nowMillis()).withTimeAtStartOfDay().millis)
                TimeUnit.HOURS.toSeconds(2)
            else
                0L
            val from = gmtStartOfDay.millis.toSeconds() - offset
            // Ends one second before the next midnight, so the range covers the day inclusively,
            // e.g. 86400 to 172799.
            val to = gmtStartOfDay.plusDays(1).millis.toSeconds() - 1

            launchData(epg, epgLive, viewModelScope, forceLive) {
                repository.getEpg(playedData, fetchedData, from, to, force)
            }
        }
    }

    fun loadTvData(channelId: String, all: Boolean = false, forceLive: Boolean = false) {
        launchData(tvData, tvDataLive, doDelay = forceLive) {
            return@launchData repository.getTvData(channelId, all)
        }
    }

    fun refreshUpdates(forceLive: Boolean = false) {
        launchData(updates, updatesLive, doDelay = forceLive) {
            repository.getUpdateInfo()
        }
    }

    fun refreshAd(forceLive: Boolean = false) {
        launchData(ad, adLive, doDelay = forceLive) {
            repository.getAd()
        }
    }

    fun updateRatio(id: String, ratio: Int) {
        // Saving runs on the main dispatcher, unlike the fetches, which run on io.
        viewModelScope.launch(dispatchers.main) {
            repository.saveAspectRatio(id, ratio)
        }
    }

    // at most one update per second
    fun updatePlayed(
        playedData: PlaybackState,
        fetchedData: PlaybackState,
        force: Boolean = false,
        forceLive: Boolean = false
    ) {
        // Calls at 1000 ms and 1800 ms: the second is dropped because 800 is not over 1000; a call
        // at 2001 ms passes. This check uses System.currentTimeMillis, while requestEpg uses
        // Clock.nowMillis.
        val now = System.currentTimeMillis()
        if (now - lastRefreshMillis > 1000) {
            lastRefreshMillis = now
            requestEpg(playedData, fetchedData, force, forceLive)
        }
    }

    // a newer selection replaces a pending one; it is applied after the delay
    fun onChannelSelect(channel: TVChannel, delayMillis: Long = 400) {
        // cancelChildren keeps the scope usable, whereas cancel would stop later launches; picking
        // A then B within 400 ms sets only B.
        channelScope.coroutineContext.cancelChildren()
        channelScope.launch {
            delay(delayMillis)
            selectedChannel.value = channel
        }
    }

    fun onDateSelect(dateTime: DateTime, delayMillis: Long = 400) {
        // Same debounce as channel selection, on its own scope, so a date pick never cancels a
        // pending channel pick.
        dateScope.coroutineContext.cancelChildren()
        dateScope.launch {
            delay(delayMillis)
            selectedDate.value = dateTime
        }
    }

    override fun onCleared() {
        // Once these jobs are cancelled, their scopes cannot launch again, so no debounced value
        // is set after clearing.
        channelJob.cancel()
        dateJob.cancel()
    }

}
