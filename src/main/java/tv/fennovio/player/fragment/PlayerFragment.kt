/*
 * Plays live and recorded TV channels and shows a guide overlay with a channel grid, a date grid
 * and a programme list. Two states drive it: pbData holds what the player shows, and epgState
 * holds the channel list plus the channel and day the overlay is browsing. Data comes back only
 * through LiveData observers registered in onCreate. requestPlayback decides whether a request is
 * live and asks the view model for a URL, which onPlaybackResult stores before resumeIfNeeded
 * prepares the player source, while onPlayDataLoaded and onEpgLoaded refresh the title and guide.
 * Remote keys reach handleKeyEvent, which stops, goes back, zaps channels, takes typed channel
 * numbers, moves focus in the overlay or seeks.
 */
package tv.fennovio.player.fragment

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.fragment.app.viewModels
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import app.api.ApiClient
import app.dataupdater.DataUpdater
import factory.TvViewModelFactory
import app.guide.ChannelAdapter
import app.guide.DateAdapter
import app.guide.ProgramAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.Assertions
import app.player.OverlayObserver
import app.player.PlayerObserver
import app.player.PlayerScreenFragment
import base.AppDispatchers
import app.repository.PlayerResult
import app.repository.TvRepository
import support.toMillis
import support.toSeconds
import tv.fennovio.R
import tv.fennovio.FennovioApp
import tv.fennovio.player.view.PlayerView
import tv.fennovio.storage.AppDatabase
import app.tvguide.AdUrl
import app.tvguide.ChannelState
import app.tvguide.EpgItem
import app.tvguide.FetchedEpg
import app.tvguide.PlaybackState
import app.tvguide.TVChannel
import app.util.Clock
import app.viewmodel.OverlayMessage
import app.viewmodel.TVViewModel

/**
 * Overlay picks only change epgState and the guide; playback changes only through playChannel, an
 * archived programme click, a seek result or the error and retry paths, all of which end in
 * requestPlayback.
 */
class PlayerFragment : PlayerScreenFragment() {

    private lateinit var listChannels: VerticalGridView
    private lateinit var listEpg: VerticalGridView
    private lateinit var listDate: BaseGridView
    private lateinit var overlayContainer: ViewGroup
    private lateinit var viewSwitcherEpg: ViewSwitcher
    private lateinit var channelAdapter: ChannelAdapter
    private lateinit var epgAdapter: ProgramAdapter
    private lateinit var dateAdapter: DateAdapter
    /**
     * Timer for a typed channel number; each new digit cancels it and starts a new one, so only
     * the timer from the last digit fires.
     */
    private var channelJob: Job? = null
    /**
     * Playback state of the stream on screen; its stream URL is what getSourceUri gives the player
     * holder.
     */
    private val pbData = PlaybackState()
    /**
     * An empty channel list here means no channel result has been applied yet, and several
     * handlers use that to tell the first load from later ones.
     */
    internal val epgState = ChannelState()
    /**
     * Grid rows last taken as picked; the focus listener compares the grids' selected positions
     * with these so reselecting the same row does not reload the guide. -1 means nothing has been
     * picked yet.
     */
    private var channelIndex = -1
    private var dateIndex = -1

    /**
     * Runs only when the view model is first requested; it builds the Room database and the
     * repository at most once per process by double-checked locking on their companion objects,
     * then stores and reuses them.
     */
    private val tvViewModel: TVViewModel by viewModels {
        val context = requireActivity()
        val applicationContext = context.applicationContext
        var database = AppDatabase.instance
        if (database == null) {
            synchronized(AppDatabase) {
                database = AppDatabase.instance
                if (database == null) {
                    // A schema version change drops and rebuilds the tables instead of migrating
                    // them, so cached channel and guide rows are lost rather than the open
                    // failing.
                    database = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "ruplextv-db")
                        .fallbackToDestructiveMigration()
                        .build()
                    AppDatabase.instance = database
                }
            }
        }
        // The !! holds because the block above always leaves database set.
        val channelDao = database!!.channelDao()
        val epgDao = database!!.epgDao()
        val apiService = ApiClient.INSTANCE.apiService
        var repository = TvRepository.instance
        if (repository == null) {
            synchronized(TvRepository) {
                repository = TvRepository.instance
                if (repository == null) {
                    repository = TvRepository(channelDao, epgDao, apiService)
                    TvRepository.instance = repository
                }
            }
        }
        // The view model gets the main dispatcher and the IO dispatcher through this pair.
        TvViewModelFactory(
            repository!!,
            AppDispatchers(Dispatchers.Main, Dispatchers.IO)
        )
    }

    /**
     * Id-to-view cache used by findViewCached; it is cleared in onDestroyView and clearViews so
     * views of a destroyed layout are not handed out again.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        const val INITIAL_VALUE = 0

        // The handlers as the second forms (PlayerObserver, PlayerClickListener, FragmentToggleAction) call them.
        @JvmStatic fun onEpgLoaded(f: PlayerFragment, r: PlayerResult<FetchedEpg>?) = f.onEpgLoaded(r)
        @JvmStatic fun onChannelRefresh(f: PlayerFragment, c: TVChannel?) = f.onChannelRefresh(c)
        @JvmStatic fun onDateRefresh(f: PlayerFragment, d: DateTime?) = f.onDateRefresh(d)
        @JvmStatic fun onPositionUpdate(f: PlayerFragment, p: Long?) = f.onPositionUpdate(p)
        @JvmStatic fun onPlaybackResult(f: PlayerFragment, r: PlayerResult<AdUrl>?) = f.onPlaybackResult(r)
        @JvmStatic fun onPlayerChanged(f: PlayerFragment, p: Player?) = f.onPlayerChanged(p)
        @JvmStatic fun onChannelsLoaded(f: PlayerFragment, r: PlayerResult<ChannelState>?) = f.onChannelsLoaded(r)
        @JvmStatic fun onPlayDataLoaded(f: PlayerFragment, r: PlayerResult<PlaybackState>?) = f.onPlayDataLoaded(r)
        @JvmStatic fun onChannelSelected(f: PlayerFragment, v: View) = f.onChannelSelected(v)
        @JvmStatic fun onChannelClick(f: PlayerFragment, v: View) = f.onChannelClick(v)
        @JvmStatic fun onEpgItemClick(f: PlayerFragment, v: View) = f.onEpgItemClick(v)
        @JvmStatic fun onDateClick(f: PlayerFragment, v: View) = f.onDateClick(v)
        @JvmStatic fun onOverlayClick(f: PlayerFragment, v: View) = f.onOverlayClick(v)
        // The fragment is passed both as receiver and as argument; updatePlayback acts only on the
        // argument.
        @JvmStatic fun updatePlayback(f: PlayerFragment, source: Boolean) = f.updatePlayback(f, source)
    }

    /**
     * Digits typed so far for direct channel entry; capped at the digit count of the channel total
     * and cleared when the timer fires.
     */
    internal var channelNumber = StringBuilder()
    /**
     * Makes the first successful playback-data result open the overlay, once.
     */
    private var firstLoad = true

    /**
     * Focus moving onto a channel row reloads the guide for that channel, and onto a date row for
     * that day. Callers detach it while they set positions in code, so those moves are not taken
     * as picks.
     */
    private val focusListener = object : OnChildViewHolderSelectedListener() {
        override fun onChildViewHolderSelected(
            parent: RecyclerView?, child: RecyclerView.ViewHolder?, position: Int, subposition: Int
        ) {
            if (parent == null) return

            if (child == null) return

            // getChildAdapterPosition maps the row view back to its adapter index; the
            // channelIndex check skips a row that is already the pick.
            if (parent.id == R.id.listChannels && channelIndex != listChannels.selectedPosition) {
                selectChannel(channelAdapter.getItem(listChannels.getChildAdapterPosition(child.itemView)) as TVChannel)
                return
            }

            // Same guard for the date grid, using dateIndex.
            if (parent.id == R.id.listDate && dateIndex != listDate.selectedPosition) {
                selectDate(dateAdapter.getItem(listDate.getChildAdapterPosition(child.itemView)) as DateTime)
                return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Seeds the playing channel with the last id saved in preferences, or an empty id, and
        // blank fields, so calls made before the channel list arrives carry an id.
        pbData.apply {
            setChannel(
                TVChannel(
                    FennovioApp.getPrefs().getString(FennovioApp.getInstance().getString(R.string.pref_fennovio_last), "")!!, "", "", 0, false
                )
            )
        }

        // All observers below use the fragment as lifecycle owner, so each is registered once per
        // fragment and stays attached across view recreation.
        tvViewModel.data.observe(this, OverlayObserver(this, 3))

        // Adapters are built before any view exists, so result handlers can fill them and
        // onViewCreated only attaches them. The click listener properties are set during
        // construction, so they are already non-null here.
        channelAdapter = ChannelAdapter(requireContext(), onFirstButtonClick, onSecondButtonClick)
        epgAdapter = ProgramAdapter(requireContext(), onThirdButtonClick)
        dateAdapter = DateAdapter(requireContext(), onFourthButtonClick)

        // Each new player from the holder is attached to the view and restarts the periodic
        // updater.
        getPlayerHolder().getPlayerLiveData().observe(this) { onPlayerChanged(it) }

        // Seek positions from the shared view model become new playback requests through
        // onPositionUpdate.
        getViewModel().getSeekPosition().observe(this) { onPositionUpdate(it) }
        tvViewModel.tvDataResult.observe(this) { onChannelsLoaded(it) }
        tvViewModel.epgResult.observe(this) { onEpgLoaded(it) }
        tvViewModel.playbackResult.observe(this) { onPlayDataLoaded(it) }
        tvViewModel.adResult.observe(this) { onPlaybackResult(it) }
        tvViewModel.updatesResult.observe(this, PlayerObserver(this, 0))
        tvViewModel.selectedDateData.observe(this) { onDateRefresh(it) }
        tvViewModel.selectedChannelData.observe(this) { onChannelRefresh(it) }
    }

    /**
     * Dropping cached views here keeps findViewCached from returning views of the destroyed
     * layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    /**
     * Clears the stream URL and moves the position to gmtNow without resetting the holder's
     * position.
     */
    override fun onStart() {
        super.onStart()
        resetStream(false)
    }

    /**
     * The updater stopped here is started again in onPlayerChanged when a player arrives.
     */
    override fun onStop() {
        super.onStop()
        getPlayerHolder().resetPosition(true)
        DataUpdater.stop()
    }

    /**
     * Parsed on every call, so it reflects the latest URL stored by onPlaybackResult or
     * onPlayDataLoaded.
     */
    override fun getSourceUri(): Uri {
        return Uri.parse(pbData.getStreamUrl())
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (findViewCached(R.id.playerView) as PlayerView).setCallback(this)

        view.findViewById<View>(R.id.button_back)?.setOnClickListener { onOverlayClick(it) }

        listChannels = view.findViewById<VerticalGridView>(R.id.listChannels)
        listEpg = view.findViewById<VerticalGridView>(R.id.listEpg)
        listDate = view.findViewById<BaseGridView>(R.id.listDate)
        viewSwitcherEpg = view.findViewById<ViewSwitcher>(R.id.viewSwitcherEpg)
        overlayContainer = view.findViewById<ViewGroup>(R.id.overlayContainer)

        // On non-leanback layouts the overlay container is a SlidingPaneLayout; a zero fade color
        // removes the dimming of the covered pane.
        if (!FennovioApp.isLeanback()) {
            (overlayContainer as SlidingPaneLayout).sliderFadeColor = 0
        }

        listChannels.setAdapter(channelAdapter)

        if (!FennovioApp.isLeanback()) {
            listChannels.windowAlignment = BaseGridView.WINDOW_ALIGN_HIGH_EDGE
        }

        listEpg.setAdapter(epgAdapter)
        listDate.setAdapter(dateAdapter)

        // The switcher swaps between the loading view and the programme list; handlers call
        // showNext to flip it, so the fade runs on each swap.
        viewSwitcherEpg.setInAnimation(AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in))
        viewSwitcherEpg.setOutAnimation(AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out))
    }

    /**
     * Works in two stages. If the failing stream was marked playing by onPlaybackResult, that
     * stream is dropped and TV data is reloaded for the channel; otherwise playback is requested
     * again from gmtNow with the pre-roll flag set.
     */
    override fun onPlayerError(error: ExoPlaybackException?) {
        if (pbData.isPlaying()) {
            pbData.setPlaying(false)
            pbData.setStreamUrl("")
            tvViewModel.loadTvData(pbData.getChannel().getId())
            return
        }

        pbData.setPosition(pbData.getGmtNow())
        // A copy goes to requestPlayback because that method rewrites position, gmtNow and the
        // live flag, and pbData should only change when results arrive.
        val state = PlaybackState()
        state.copyFrom(pbData)
        requestPlayback(state, true)
    }

    /**
     * The view model gets a copy, so later changes to the caller's state do not reach it.
     */
    override fun onProgramChanged(state: PlaybackState) {
        val copy = PlaybackState()
        copy.copyFrom(state)
        tvViewModel.updatePlayed(copy, copy)
    }

    override fun onStopRequested() {
        getPlayerHolder().stopIfLegacy()
    }

    /**
     * Called from onStart with false, which leaves the holder's position alone.
     */
    override fun resetStream(resetPosition: Boolean) {
        pbData.clearStreamUrl()
        pbData.setPosition(pbData.getGmtNow())

        if (resetPosition) {
            getPlayerHolder().resetPosition(true)
        }
    }

    /**
     * mode indexes the R.array.ratio labels, so it must be within that array. The label is shown
     * as a message, then the mode is stored on pbData, applied to the content frame and saved for
     * the channel through updateRatio. checkState throws IllegalStateException when the frame is
     * missing.
     */
    override fun setCycle(mode: Int) {
        val ratio = resources.getStringArray(R.array.ratio)[mode]
        showOverlay(ratio, 0L, false)
        pbData.setAspectRatio(mode)
        val playerView = findViewCached(R.id.playerView) as PlayerView
        Assertions.checkState(playerView.contentFrame != null)
        playerView.contentFrame.setMode(mode)
        tvViewModel.updateRatio(pbData.getChannel().getId(), pbData.getAspectRatio())
    }

    /**
     * The index itself is not used; a window change only refreshes the title.
     */
    override fun setWindowIndex(windowIndex: Int) {
        updateTitle()
    }

    /**
     * Reapplies the stored aspect mode before setting the new ratio, so the frame keeps the
     * channel's saved mode.
     */
    override fun setScale(ratio: Float) {
        val playerView = findViewCached(R.id.playerView) as PlayerView
        val scale = pbData.getAspectRatio()
        Assertions.checkState(playerView.contentFrame != null)
        playerView.contentFrame.setMode(scale)
        val ratioView = findViewCached(R.id.playerView) as PlayerView
        Assertions.checkState(ratioView.contentFrame != null)
        ratioView.contentFrame.setAspectRatio(ratio)
    }

    /**
     * Same first stage as onPlayerError; when no stream is marked playing it falls through to
     * onPlayerError's second stage and requests playback again with pre-roll.
     */
    override fun onPlaybackEnded() {
        if (pbData.isPlaying()) {
            pbData.setPlaying(false)
            pbData.setStreamUrl("")
            tvViewModel.loadTvData(pbData.getChannel().getId())
            return
        }

        onPlayerError(null)
    }

    /**
     * Like onPlayerError's second stage, but without pre-roll; onPlayerChanged calls it to restart
     * playback on a new player.
     */
    override fun retryPlayback() {
        pbData.setPosition(pbData.getGmtNow())
        val state = PlaybackState()
        state.copyFrom(pbData)
        requestPlayback(state, false)
    }

    override fun onOverlayRequested() {
        showOverlay()
    }

    /**
     * The app updates are checked only on leanback devices.
     */
    internal fun updatePlayback(fragment: PlayerFragment, source: Boolean) {
        // true refreshes the ad, which is the case when no channels had loaded when the updater
        // started; false forces a reload of TV data for the playing channel.
        if (source) {
            fragment.tvViewModel.refreshAd()
        } else {
            fragment.tvViewModel.loadTvData(fragment.pbData.getChannel().getId(), true)
        }

        if (FennovioApp.isLeanback()) {
            fragment.tvViewModel.refreshUpdates()
        }
    }

    // Result codes: 1 - success, 2 - error
    private fun onChannelsLoaded(result: PlayerResult<ChannelState>?) {
        // A null result or one with another status is neither an error nor a success, so it is
        // ignored.
        var error = false

        if (result?.status == PlayerResult.Status.ERROR) {
            error = true
        }

        if (error) {
            // Each error result asks again with both extra flags set, so failures keep issuing
            // requests until one succeeds.
            tvViewModel.loadTvData(pbData.getChannel().getId(), true, true)
            return
        }

        if (result?.status == PlayerResult.Status.SUCCESS && result.data != null) {
            // Must be read before copyFrom overwrites the state, because it decides between first
            // load and reload.
            val empty = epgState.getChannels().isEmpty()
            // Snapshot of the browsed channel and day, restored after the copy in the reload
            // branch.
            val browsed = ChannelState().copyFrom(epgState)
            epgState.copyFrom(result.data!!)

            if (empty) {
                // First load: the guide day becomes the start of today, the state's channel
                // becomes the playing one, and playback is requested at now, which requestPlayback
                // treats as live. For example, with now 10000 and a 60-second delay, 10000 is at
                // least the limit 9940.
                val now = Clock.nowSeconds()
                epgState.setDate(DateTime(now.toMillis()).withTimeAtStartOfDay())
                pbData.setChannel(epgState.getChannel())
                pbData.setPosition(now)
                pbData.setGmtNow(now)
                val state = PlaybackState()
                state.copyFrom(pbData)
                requestPlayback(state, false)
                tvViewModel.updatePlayed(pbData, state)
            }

            channelAdapter.setItems(epgState.getChannels())
            setupDateList()

            // The first load detaches both listeners and repeats setupDateList, so selecting the
            // playing channel's row and today's date in code is not taken as a user pick.
            if (empty) {
                listChannels.setOnChildViewHolderSelectedListener(null)
                listDate.setOnChildViewHolderSelectedListener(null)
                val position = channelAdapter.indexOfId(pbData.getChannel().getId())
                listChannels.setSelectedPosition(position)
                setupDateList()
                listChannels.setOnChildViewHolderSelectedListener(focusListener)
                listDate.setOnChildViewHolderSelectedListener(focusListener)
            } else {
                // A reload keeps the channel and day being browsed, and their rows count as picked,
                // so the listeners see no new pick when the lists lay out again.
                epgState.setChannel(browsed.getChannel())
                epgState.setDate(browsed.getDate())
                listDate.setSelectedPosition(dateAdapter.indexOfDate(browsed.getDate().millis))
                channelIndex = listChannels.selectedPosition
                dateIndex = listDate.selectedPosition
            }
        }
    }

    /**
     * Builds the request from epgState, not from the argument: the browsed channel at the start of
     * the browsed day in seconds, with gmtNow equal to that position. For example, a day starting
     * at 1,700,000,000,000 ms gives position 1,700,000,000.
     */
    private fun onDateRefresh(day: DateTime?) {
        val state = PlaybackState()
        state.apply {
            setChannel(epgState.getChannel())
            setPosition(epgState.getDate().millis.toSeconds())
            setGmtNow(getPosition())
        }
        tvViewModel.requestEpg(pbData, state)
    }

    /**
     * Same request as onDateRefresh, but anchored at the current time instead of the start of the
     * day.
     */
    private fun onChannelRefresh(channel: TVChannel?) {
        val state = PlaybackState()
        state.apply {
            setChannel(epgState.getChannel())
            setPosition(Clock.nowSeconds())
            setGmtNow(getPosition())
        }
        tvViewModel.requestEpg(pbData, state)
    }

    private fun onDateClick(view: View) {
        selectDate(dateAdapter.getItem(listDate.getChildAdapterPosition(view)) as DateTime)
    }

    /**
     * The channel row's first button closes the overlay and tunes the channel live.
     */
    private fun onChannelSelected(view: View) {
        hideOverlay()
        playChannel(channelAdapter.getItem(listChannels.getChildAdapterPosition(view)) as TVChannel, false)
    }

    /**
     * A non-null URL marks the player view as showing the ad and the stream as playing;
     * onPlayerError and onPlaybackEnded read that flag to tell that a failure or an end belongs to
     * this stream. Any other result goes straight to loading TV data.
     */
    private fun onPlaybackResult(result: PlayerResult<AdUrl>?) {
        if (result?.status == PlayerResult.Status.SUCCESS && result.data != null && result.data!!.getUrl() != null) {
            (findViewCached(R.id.playerView) as PlayerView).showingAd = true
            pbData.setStreamUrl(result.data!!.getUrl())
            pbData.setPlaying(true)
            resumeIfNeeded()
            return
        }

        tvViewModel.loadTvData(pbData.getChannel().getId())
    }

    /**
     * The back button opens the pane; the cast needs the container to be a SlidingPaneLayout in
     * the current layout.
     */
    private fun onOverlayClick(view: View) {
        (overlayContainer as SlidingPaneLayout).openPane()
    }

    /**
     * Programmes that start after now are ignored. On a non-archived channel any other item only
     * tunes the channel live. On an archived channel playback starts at the programme's start;
     * with started 1000, now 5000 and a 30-second delay, 1000 is below 4970, so it stays a
     * recorded position.
     */
    private fun onEpgItemClick(view: View) {
        val epg = epgAdapter.getItem(listEpg.getChildAdapterPosition(view)) as EpgItem

        if (epg.getStarted() > Clock.nowSeconds()) {
            return
        }

        hideOverlay()

        if (!epgState.getChannel().isArchived()) {
            playChannel(epgState.getChannel(), false)
        } else {
            val state = PlaybackState()
            state.apply {
                setChannel(epgState.getChannel())
                setEpg(epg)
                setPosition(epg.getStarted())
                setGmtNow(epg.getStarted())
                setLive(false)
            }

            getPlayerHolder().resetPosition(true)
            requestPlayback(state, false)
            getViewModel().hideDelayed(1000L, true)
        }
    }

    /**
     * One result can update two places: the current programme when it is for the playing channel,
     * and the programme list when it is for the browsed channel. Both apply when the overlay
     * browses the playing channel.
     */
    private fun onEpgLoaded(result: PlayerResult<FetchedEpg>?) {
        var error = false

        if (result?.status == PlayerResult.Status.ERROR) {
            error = true
        }

        if (!error && result?.status == PlayerResult.Status.SUCCESS && result.data != null) {
            // Flips from the loading view to the list; showOverlay, selectChannel and selectDate
            // flip it back before each request.
            if (viewSwitcherEpg.getCurrentView().id == R.id.epgLoading) {
                viewSwitcherEpg.showNext()
            }

            val data = result.data!!

            if (data.channelId == pbData.getChannel().getId()) {
                val epg = data.item

                // An invalid item leaves pbData's programme as it was, but the title still
                // refreshes.
                if (epg.isValid()) {
                    pbData.setEpg(epg)
                    pbData.setGmtNow(data.playbackData.getGmtNow())
                    (findViewCached(R.id.playerView) as PlayerView).setPlaybackState(pbData)
                }

                updateTitle()
                if (overlayContainer.visibility == View.VISIBLE) {
                    scrollEpgToCurrent()
                }
            }

            if (data.channelId == epgState.getChannel().getId()) {
                epgAdapter.setPrograms(epgState.getChannel().isArchived(), data.items)

                if (overlayContainer.visibility == View.VISIBLE) {
                    // True when the browsed day contains the playing position, both bounds
                    // included. For example, with the browsed day at D 00:00 and gmtNow at D 15:00
                    // the position lies between D 00:00 and D+1 00:00, so the list scrolls to the
                    // playing programme; otherwise it selects the one airing now.
                    val showsPlayed = data.channelId == pbData.getChannel().getId() &&
                        pbData.getGmtNow().toMillis() >= epgState.getDate().withTimeAtStartOfDay().millis &&
                        pbData.getGmtNow().toMillis() <= epgState.getDate().plusDays(1).withTimeAtStartOfDay().millis

                    if (showsPlayed) {
                        scrollEpgToCurrent()
                    } else {
                        val position = epgAdapter.indexOfTime(Clock.nowSeconds())
                        listEpg.setSelectedPosition(position)
                    }
                }
            }
        }
    }

    /**
     * The clicked view sits inside the row, so its parent is the view the grid knows.
     */
    private fun onChannelClick(view: View) {
        val parent = view.parent as ViewGroup
        selectChannel(channelAdapter.getItem(listChannels.getChildAdapterPosition(parent)) as TVChannel)
    }

    /**
     * A null channel, from an empty list or a typed number with no channel, is ignored. The
     * request is always live at now; with overlay set, the channel title is shown first through
     * showOverlay(title, 0L, false).
     */
    fun playChannel(channelToPlay: TVChannel?, overlay: Boolean = false) {
        if (channelToPlay == null) return

        if (overlay) {
            showOverlay(channelToPlay.getTitle(), 0L, false)
        }

        val now = Clock.nowSeconds()
        val state = PlaybackState()

        state.apply {
            setChannel(channelToPlay)
            setPosition(now)
            setGmtNow(now)
            setLive(true)
        }
        requestPlayback(state, false)
        getViewModel().hideDelayed(1000L, true)
    }

    /**
     * Decides live or recorded. A position of zero or less, one within delaySeconds of now, or a
     * state already flagged live becomes live at the current time. For example, with now 10000 and
     * delay 60, gmtNow 9950 is live at 10000, while 9000 stays recorded at 9000. Position and
     * gmtNow end up equal before the view model is asked for a URL.
     */
    private fun requestPlayback(p: PlaybackState, usePreRoll: Boolean) {
        val delaySeconds = getPlayerHolder().getDelaySeconds()
        var position = p.getGmtNow()
        val pastLimit = Clock.nowSeconds() - delaySeconds

        var isLive = false
        if (position <= 0L || position >= pastLimit || p.isLive()) {
            position = Clock.nowSeconds()
            isLive = true
        }

        p.setLive(isLive)
        p.setPosition(position)
        p.setGmtNow(position)
        tvViewModel.getUrl(p, usePreRoll)
    }

    /**
     * Always nine days, starting at local midnight seven days back: seven past days, today and
     * tomorrow, so today is index 7 when indexOfDate matches it.
     */
    private fun setupDateList() {
        val days = ArrayList<DateTime>()
        // Seven days back up to tomorrow
        var day = DateTime(Clock.nowMillis()).toLocalDate().toDateTimeAtStartOfDay().plusDays(-7)

        for (i in 0 until 9) {
            days.add(day)
            day = day.plusDays(1)
        }

        dateAdapter.setItems(days)
        selectCurrentDate()
    }

    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Looks each id up once and caches only hits, so an id missing from the layout is searched
     * again on every call; it returns null when the fragment has no view.
     */
    override fun findViewCached(id: Int): View? {
        var cached = viewCache[id]

        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }

        return cached
    }

    /**
     * Seeking is offered only for archived channels.
     */
    override fun isSeekEnabled(): Boolean {
        return pbData.getChannel().isArchived()
    }

    /**
     * A new TextView, not attached to the layout, is created on every call.
     */
    override fun getSubtitleView(): TextView {
        return TextView(requireActivity())
    }

    /**
     * Row listeners handed to the adapters: the two ChannelAdapter buttons, programme rows and
     * date rows.
     */
    private val onFirstButtonClick: View.OnClickListener = View.OnClickListener { onChannelSelected(it) }
    private val onSecondButtonClick: View.OnClickListener = View.OnClickListener { onChannelClick(it) }
    private val onThirdButtonClick: View.OnClickListener = View.OnClickListener { onEpgItemClick(it) }
    private val onFourthButtonClick: View.OnClickListener = View.OnClickListener { onDateClick(it) }

    /**
     * Aligns the browsed state with what is playing, selects the matching channel and date rows
     * with the listeners detached, shows the loading view and requests the guide for the playing
     * state. The date row is taken from the player view's own state rather than from pbData.
     */
    private fun showOverlay() {
        val playerView = findViewCached(R.id.playerView) as PlayerView
        playerView.hideController()
        epgState.setChannel(pbData.getChannel())
        epgState.setDate(DateTime(pbData.getGmtNow().toMillis()))

        listChannels.setOnChildViewHolderSelectedListener(null)
        listDate.setOnChildViewHolderSelectedListener(null)
        listChannels.setSelectedPosition(channelAdapter.indexOfId(pbData.getChannel().getId()))
        val datePosition = dateAdapter.indexOfDate(
            (findViewCached(R.id.playerView) as PlayerView).getPlaybackState().getGmtNow().toMillis()
        )
        listDate.setSelectedPosition(datePosition)

        (findViewCached(R.id.epgHeader) as TextView).text = getString(
            R.string.header_title, pbData.getChannel().getTitle(),
            DateTime(pbData.getGmtNow().toMillis()).toString("dd MMMM")
        )
        overlayContainer.visibility = View.VISIBLE
        (findViewCached(R.id.epgHeader) as TextView).visibility = View.VISIBLE

        if (viewSwitcherEpg.getCurrentView().id == R.id.listEpg) {
            viewSwitcherEpg.showNext()
        }

        tvViewModel.requestEpg(pbData, pbData)

        // Focus and listeners come back 300 ms later, so selection events raised while the rows
        // lay out arrive with no listener attached; the coroutine is cancelled if the fragment's
        // lifecycle ends first.
        lifecycleScope.launch {
            delay(300)
            listChannels.requestFocus()
            listChannels.setOnChildViewHolderSelectedListener(focusListener)
            listDate.setOnChildViewHolderSelectedListener(focusListener)
        }
    }

    private fun hideOverlay() {
        (findViewCached(R.id.epgHeader) as TextView).visibility = View.GONE
        overlayContainer.visibility = View.GONE
    }

    /**
     * Switches to the loading view, clears the programmes and browses the channel at today's
     * start, then moves the date grid back to today. Playback is left unchanged.
     */
    internal fun selectChannel(channel: TVChannel) {
        if (viewSwitcherEpg.getCurrentView().id == R.id.listEpg) {
            viewSwitcherEpg.showNext()
        }

        if (!FennovioApp.isLeanback()) {
            (overlayContainer as SlidingPaneLayout).closePane()
        }

        // Recorded before the view model call so the focus listener treats this row as already
        // picked.
        channelIndex = listChannels.selectedPosition
        epgAdapter.clear()
        epgState.setChannel(channel)
        epgState.setDate(toLocalDay(DateTime(Clock.nowMillis())))
        tvViewModel.onChannelSelect(epgState.getChannel())
        updateHeaderDate()
        selectCurrentDate()
    }

    /**
     * Same as selectChannel but keeps the browsed channel and changes only the day; the date grid
     * selection stays where the user put it.
     */
    private fun selectDate(date: DateTime) {
        if (viewSwitcherEpg.getCurrentView().id == R.id.listEpg) {
            viewSwitcherEpg.showNext()
        }

        if (!FennovioApp.isLeanback()) {
            (overlayContainer as SlidingPaneLayout).closePane()
        }

        dateIndex = listDate.selectedPosition
        epgAdapter.clear()
        epgState.setDate(toLocalDay(date))
        tvViewModel.onDateSelect(epgState.getDate())
        updateHeaderDate()
    }

    /**
     * Moves a moment to the start of its day in the default time zone.
     */
    private fun toLocalDay(day: DateTime): DateTime {
        return DateTime(day.millis).toLocalDateTime().toDateTime().withTimeAtStartOfDay()
    }

    private fun selectCurrentDate() {
        listDate.setSelectedPosition(dateAdapter.indexOfDate(Clock.nowMillis()))
    }

    private fun scrollEpgToCurrent() {
        // gmtNow is in seconds here, matching what indexOfTime is given elsewhere
        // (Clock.nowSeconds).
        listEpg.setSelectedPosition(epgAdapter.indexOfTime(pbData.getGmtNow()))
    }

    /**
     * The source is prepared only when a stream URL is known, with the holder's position reset
     * first.
     */
    private fun resumeIfNeeded() {
        if (pbData.hasStreamUrl()) {
            getPlayerHolder().resetPosition(true)
            getPlayerHolder().prepareSource()
        }
    }

    private fun updateHeaderDate() {
        (findViewCached(R.id.epgHeader) as TextView).text = getString(
            R.string.header_title, epgState.getChannel().getTitle(),
            epgState.getDate().toString("dd MMMM")
        )
    }

    /**
     * A null player is ignored. If channels have already loaded, playback is requested again for
     * the new player.
     */
    private fun onPlayerChanged(p: Player?) {
        if (p == null) return
        (findViewCached(R.id.playerView) as PlayerView).setPlayer(p)
        val empty = epgState.getChannels().isEmpty()

        if (!empty) {
            retryPlayback()
        }

        // "empty" is captured once here, so for the life of this updater it either refreshes the
        // ad (no channels yet) or reloads TV data for the playing channel.
        DataUpdater.start(this) { updatePlayback(this, empty) }
    }

    /**
     * p is in milliseconds and is turned into seconds before the view's seek offset is added. For
     * example, p 3,600,000 gives 3600, and an offset of 120 gives 3720. A blank programme replaces
     * the old one until the guide supplies the right one.
     */
    private fun onPositionUpdate(p: Long?) {
        if (p == null) return
        (findViewCached(R.id.playerView) as PlayerView).stopSeek()
        val offset = (findViewCached(R.id.playerView) as PlayerView).getSeekOffset()
        val newPosition = p.toSeconds() + offset

        val state = PlaybackState()
        state.apply {
            copyFrom(pbData)
            setPosition(newPosition)
            setGmtNow(newPosition)
            setEpg(EpgItem(0L, 0L, "", null))
            setLive(false)
        }

        requestPlayback(state, false)
    }

    /**
     * Copies the loaded state into pbData, applies its aspect mode through the holder, refreshes
     * the view and title and prepares the source when a URL is present. The showingAd mark set in
     * onPlaybackResult is cleared once this data arrives.
     */
    private fun onPlayDataLoaded(result: PlayerResult<PlaybackState>?) {
        var error = false

        if (result?.status == PlayerResult.Status.ERROR) {
            error = true
        }

        if (!error && result?.status == PlayerResult.Status.SUCCESS && result.data != null) {
            pbData.copyFrom(result.data!!)
            getPlayerHolder().setCycle(pbData.getAspectRatio())
            (findViewCached(R.id.playerView) as PlayerView).setPlaybackState(pbData)
            updateTitle()
            resumeIfNeeded()

            if (firstLoad) {
                firstLoad = false
                showOverlay()
            }

            if ((findViewCached(R.id.playerView) as PlayerView).showingAd) {
                (findViewCached(R.id.playerView) as PlayerView).showingAd = false
            }
        }
    }

    /**
     * Order matters: stop and back always act; while pbData is playing every other key is
     * consumed; then OK opens the overlay; channel up, down and digits act only with the overlay
     * hidden; then overlay focus moves, the controller, and last the seek keys. isKeyDown needs
     * repeat count 0, so a held key acts once in those branches.
     */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        val isKeyDown = event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0

        if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && isKeyDown) {
            activity?.finish()
            return true
        }

        // Back closes the overlay first, then the controller, and only then finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && isKeyDown) {
            if (overlayContainer.visibility == View.VISIBLE) {
                hideOverlay()
                return true
            }

            if ((findViewCached(R.id.playerView) as PlayerView).isControllerVisible()) {
                (findViewCached(R.id.playerView) as PlayerView).hideController()
                return true
            }

            activity?.finish()
            return true
        }

        // Every remaining key is consumed, and does nothing, while pbData is marked playing.
        if (pbData.isPlaying()) {
            return true
        }

        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && isKeyDown) {
            if (overlayContainer.visibility != View.VISIBLE &&
                !(findViewCached(R.id.playerView) as PlayerView).isControllerVisible()
            ) {
                showOverlay()
                return true
            }
        }

        // Next channel in list order, wrapping to the first at the end or when the playing id is
        // not in the list. For example, with five channels and index 4 playing, the first is
        // chosen. An empty list yields null, which playChannel ignores, but the key is still
        // consumed.
        if ((keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP) && isKeyDown) {
            if (overlayContainer.visibility != View.VISIBLE) {
                var selected: TVChannel? = null

                if (epgState.getChannels().isNotEmpty()) {
                    val index = epgState.getChannels().indexOfFirst { it.getId() == pbData.getChannel().getId() }

                    selected = if (index != -1 && index + 1 < epgState.getChannels().size) {
                        epgState.getChannels()[index + 1]
                    } else {
                        epgState.getChannels().first()
                    }
                }

                playChannel(selected, true)
                return true
            }
        }
        // Previous channel, wrapping from index 0 to the last; an unknown playing id picks the
        // first.
        if ((keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) && isKeyDown) {
            if (overlayContainer.visibility != View.VISIBLE) {
                var selected: TVChannel? = null

                if (epgState.getChannels().isNotEmpty()) {
                    val index = epgState.getChannels().indexOfFirst { it.getId() == pbData.getChannel().getId() }

                    selected = if (index == -1) {
                        epgState.getChannels()[0]
                    } else {
                        val previous = index - 1
                        val channels = epgState.getChannels()
                        if (previous < 0) channels.last() else channels[previous]
                    }
                }

                playChannel(selected, true)
                return true
            }
        }
        if (isDigitKey(keyCode) && isKeyDown) {
            if (overlayContainer.visibility != View.VISIBLE) {
                // Numpad codes lie above the top-row digit codes, so the comparison picks the
                // right base, and subtracting it gives 0 to 9.
                val eventChar = '0' + (keyCode - if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0) KeyEvent.KEYCODE_NUMPAD_0 else KeyEvent.KEYCODE_0)
                // Digit limit from the channel count; 120 channels gives 3, so a fourth digit is
                // dropped.
                val maxLength = epgState.getChannels().size.toString().length

                if (channelNumber.length < maxLength) {
                    channelNumber.append(eventChar)
                }

                val number = channelNumber.toString()
                showOverlayMessage(number)
                channelJob?.cancel()

                channelJob = lifecycleScope.launch {
                    delay(1000)
                    // One second after the last digit, the number minus one is the list index. For
                    // example, "12" plays index 11; "0", an unparsable value or an out-of-range
                    // number gives null and nothing plays.
                    val channelPosition = (channelNumber.toString().toIntOrNull() ?: 0) - 1
                    channelNumber.clear()
                    playChannel(epgState.getChannels().getOrNull(channelPosition))
                }

                return true
            }
        }
        if (overlayContainer.visibility == View.VISIBLE) {
            if (isKeyDown) {
                val focusedId = requireView().findFocus().id

                // Left from a date row goes to the programmes, or to the channels when the
                // programme list is empty, and from a programme goes to the channels; any other
                // focused view just consumes the key.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    val target: ViewGroup = when (focusedId) {
                        R.id.dateItem -> if (epgAdapter.itemCount == 0) listChannels else listEpg
                        R.id.epgItem -> listChannels
                        else -> return true
                    }
                    target.requestFocus()
                    return true
                }

                // Right mirrors left: channel to programmes, or to dates when the list is empty,
                // and programme to dates.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    val target: ViewGroup = when (focusedId) {
                        R.id.channelItem -> if (epgAdapter.itemCount == 0) listDate else listEpg
                        R.id.epgItem -> listDate
                        else -> return true
                    }
                    target.requestFocus()
                    return true
                }
            }

            // Keys not handled above go to the player view's overlay handling, which decides the
            // result.
            return (findViewCached(R.id.playerView) as PlayerView).handleOverlayKey(event)
        }

        if ((findViewCached(R.id.playerView) as PlayerView).isControllerVisible()) {
            return (findViewCached(R.id.playerView) as PlayerView).dispatchKeyEvent(event)
        }

        var handled = false
        val player = findViewCached(R.id.playerView) as PlayerView

        // Seek keys work only when a playing channel id is set. Both down and up events are
        // consumed but only down seeks, and repeat count is not checked, so holding a key seeks
        // again and again. Steps are in milliseconds: 10 s for left and right, 60 s for rewind and
        // fast forward.
        if (pbData.getChannel().getId() != "") {
            val isDown = event.action == KeyEvent.ACTION_DOWN

            when (event.keyCode) {

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (isDown) {
                        player.seekBy(-10000L)
                    }

                    handled = true
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (isDown) {
                        player.seekBy(10000L)
                    }

                    handled = true
                }

                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    if (isDown) {
                        player.seekBy(-60000L)
                    }

                    handled = true
                }

                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    if (isDown) {
                        player.seekBy(60000L)
                    }

                    handled = true
                }

                else -> {}
            }
        }

        return if (handled) {
            true
        } else (findViewCached(R.id.playerView) as PlayerView).dispatchKeyEvent(event)
    }

    private fun showOverlayMessage(message: String) {
        getViewModel().showMessage(OverlayMessage(message, false, 0L))
    }

    /**
     * Relies on each digit row having consecutive key codes from 0 to 9.
     */
    private fun isDigitKey(keyCode: Int): Boolean {
        return keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 || keyCode in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9
    }

    /**
     * A live stream uses epg_title, anything else epg_time_title; both take the channel title and
     * the programme title.
     */
    private fun updateTitle() {
        val epgTitle = findViewCached(R.id.title_epg) as TextView
        val stringId = if (pbData.isLive()) R.string.epg_title else R.string.epg_time_title

        epgTitle.text = getString(
            stringId, pbData.getChannel().getTitle(), pbData.getEpg().getTitle()
        )
    }
}
