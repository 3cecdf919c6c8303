/*
 * Serves the channel list, programme guide, stream addresses, promo and firmware-update data by
 * pairing the channel and programme stores with ApiService calls. Each public fetch builds a
 * resource object and exposes it as LiveData. The object's overrides decide whether to refetch,
 * make the network call, store the reply and read local data back. Channel and programme writes
 * replace stored rows wholesale and stamp them with the current time. Aspect ratios are kept per
 * channel id.
 */
package app.repository

import androidx.lifecycle.LiveData
import app.api.ApiCall
import app.api.ApiResponse
import app.api.ApiService
import app.db.dao.ChannelDao
import app.db.dao.EpgDao
import org.joda.time.DateTime
import app.tvguide.AdUrl
import app.tvguide.ChannelState
import app.tvguide.Epg
import app.tvguide.EpgItem
import app.tvguide.FetchedEpg
import app.tvguide.PlaybackState
import app.tvguide.TVAspectRatio
import app.tvguide.TVEntity
import app.tvguide.UpdateInfo
import app.tvguide.Url
import app.util.Clock
import app.support.MiscUtilsKt
import java.util.Date

/**
 * remoteSource holds channels and aspect ratios; dao holds programme items.
 */
class TvRepository(
    private val remoteSource: ChannelDao,
    private val dao: EpgDao,
    val apiCalls: ApiService
) {

    companion object {
        @Volatile
        var instance: TvRepository? = null
        /**
         * With no stored channels this returns a bare ChannelState. Otherwise it selects the
         * channel matching id, or the first channel when id is unknown. For stored channels A and
         * B and an unknown id, channel is A.
         */
        private fun buildTvData(tvRepository: TvRepository, id: String): ChannelState {
            val channels = tvRepository.remoteSource.getAllChannels()
            if (channels.isEmpty()) return ChannelState()

            val channel = tvRepository.remoteSource.getChannel(id) ?: channels[0]
            val state = ChannelState()
            state.channels = channels
            state.channel = channel
            state.date = DateTime(Clock.nowMillis())
            return state
        }

        /**
         * Each channel's order is its list position (0, 1, 2…), and all share one timestamp. All
         * programme items are deleted along with the channels. A later EpgResource therefore sees
         * no items and refetches.
         */
        private suspend fun saveItems(tvRepository: TvRepository, result: TVEntity) {
            val now = Clock.nowMillis()
            val dao = tvRepository.dao
            val remoteSource = tvRepository.remoteSource
            result.channels.forEachIndexed { index, channelItem ->
                channelItem.order = index
                channelItem.timestamp = now
            }
            remoteSource.deleteAll()
            dao.deleteAll()
            remoteSource.insertChannels(result.channels)
        }

    }

    /**
     * Gives 0 when no ratio is saved for the channel.
     */
    suspend fun findAspectRatio(id: String): Int = remoteSource.getAspectRatio(id)?.ratio
        ?: 0

    /**
     * When nothing airs at time on that channel, this returns a placeholder item with zero start
     * and end and an empty title.
     */
    suspend fun getPlayedItem(time: Long, id: String): EpgItem {
        return dao.getCurrentProgram(time, id) ?: EpgItem(0L, 0L, "", null)
    }

    suspend fun getAd(): LiveData<PlayerResult<AdUrl>> {
        return object : NetworkOnlyResource<AdUrl, AdUrl>() {
            override suspend fun createCallAsync() = MiscUtilsKt.toResult(ApiCall(apiCalls.getPromo()))
        }.build().asLiveData()
    }

    suspend fun getEpg(
        forPlayed: PlaybackState,
        forFull: PlaybackState,
        from: Long,
        to: Long,
        forceRefresh: Boolean
    ): LiveData<PlayerResult<FetchedEpg>> {
        return EpgResource(
            this, forFull, forceRefresh, forPlayed, from, to
        )
            .build()
            .asLiveData()
    }

    suspend fun getTvData(id: String, forceRefresh: Boolean): LiveData<PlayerResult<ChannelState>> {
        return object : NetworkBoundResource<ChannelState, TVEntity>() {

            /**
             * Only the first channel's expiry is checked, so the whole list is refetched once it
             * expires.
             */
            override fun shouldRefetch(data: ChannelState?): Boolean =
                data == null
                        || data.channels.isEmpty()
                        || data.channels.first().isExpired() || forceRefresh

            override suspend fun createCallAsync(): ApiResponse<TVEntity> {
                return MiscUtilsKt.toResult(ApiCall(apiCalls.getChannels()))
            }

            override suspend fun loadFromDb(): ChannelState =
                buildTvData(this@TvRepository, id)

            override suspend fun saveCallResult(response: ApiResponse<TVEntity>) {
                // A reply without data leaves the stored channels untouched.
                response.data?.let { saveItems(this@TvRepository, it) }
            }
        }.build().asLiveData()
    }

    suspend fun getUpdateInfo(): LiveData<PlayerResult<List<UpdateInfo>>> {
        return object : NetworkOnlyResource<List<UpdateInfo>, List<UpdateInfo>>() {
            override suspend fun createCallAsync() = MiscUtilsKt.toResult(ApiCall(apiCalls.getFirmwareUpdate()))
        }.build().asLiveData()
    }

    suspend fun getUrl(playbackState: PlaybackState): LiveData<PlayerResult<PlaybackState>> {
        return UrlResource(playbackState, this).build()
            .asLiveData()
    }

    /**
     * Old rows for this channel are removed before the new ones are inserted, so the guide never
     * mixes two replies. The timestamp is in milliseconds.
     */
    suspend fun replaceEpg(channelId: String, epg: Epg) {
        dao.deleteByChannelId(channelId)
        val time = Date().time
        epg.items.forEach {
            it.channelId = channelId
            it.timestamp = time
        }
        dao.insertAll(epg.items)
    }

    suspend fun saveAspectRatio(id: String, ratio: Int) {
        remoteSource.insertAspectRatio(TVAspectRatio(id, ratio))
    }

    class EpgResource(
        private val tvRepository: TvRepository,
        private val forFull: PlaybackState,
        private val forceRefresh: Boolean,
        private val forPlayed: PlaybackState,
        private val from: Long,
        private val to: Long
    ) : NetworkBoundResource<FetchedEpg, Epg>() {

        override suspend fun loadFromDb(): FetchedEpg {
            val id = forFull.channel.id!!
            val idPlayed = forPlayed.channel.id!!
            // The guide list comes from the forFull channel within from..to. The played item is
            // looked up separately on the forPlayed channel at its gmtNow, and the two channels
            // may differ.
            val items = tvRepository.dao.getProgramsBetween(id, from, to).toMutableList()

            val playedItem = tvRepository.getPlayedItem(forPlayed.gmtNow, idPlayed)

            // the program that is on air right now, if any
            val time = Clock.nowSeconds()
            // The end is exclusive. At time 100, an item spanning 90–100 does not match, but one
            // spanning 100–130 does.
            val updatedItem =
                items.firstOrNull {
                    time >= it.started && time < it.ended
                } ?: EpgItem(0L, 0L, "", null)

            return FetchedEpg(id, items, playedItem, updatedItem, forPlayed)
        }

        /**
         * These are the same refetch rules as the channel list, applied to the first guide item.
         */
        override fun shouldRefetch(data: FetchedEpg?): Boolean =
            data == null
                    || data.items.isEmpty()
                    || data.items.first().isExpired() || forceRefresh

        override suspend fun createCallAsync(): ApiResponse<Epg> {
            val epg = tvRepository.apiCalls.getChannelProgram(forFull.channel.id!!)

            return MiscUtilsKt.toResult(ApiCall(epg))
        }

        override suspend fun saveCallResult(response: ApiResponse<Epg>) {
            // The guide is stored under the forFull channel, the same one loadFromDb reads back.
            response.data?.let { tvRepository.replaceEpg(forFull.channel.id!!, it) }
        }

    }

    class UrlResource(
        private val playbackState: PlaybackState,
        private val tvRepository: TvRepository
    ) : NetworkBoundResource<PlaybackState, Url>() {

        /**
         * Holds the last reply from saveCallResult and stays null until one arrives.
         */
        private var url: Url? = null

        /**
         * The stream address is built only from url, so it is empty if no reply has been saved. A
         * path containing "http/ts" becomes "http". The aspect ratio is refreshed from storage on
         * every call.
         */
        override suspend fun loadFromDb(): PlaybackState {
            val cleanUrl = url?.url?.replace("http/ts", "http") ?: ""
            // strip backslashes from the stream address
            playbackState.streamUrl = Regex("\\\\").replace(cleanUrl, "")
            playbackState.aspectRatio = tvRepository.findAspectRatio(playbackState.channel.id!!)

            return playbackState
        }

        // the stream address is always requested anew
        override fun shouldRefetch(data: PlaybackState?): Boolean = true

        override suspend fun createCallAsync(): ApiResponse<Url> {
            // A non-live state asks for the archive stream at gmtNow; a live one asks for the
            // channel's current stream.
            val response = if (!playbackState.isLive) {
                tvRepository.apiCalls
                    .getChannelArchive(playbackState.channel.id!!, playbackState.gmtNow)
            } else {
                tvRepository.apiCalls.getChannel(playbackState.channel.id!!)

            }

            return MiscUtilsKt.toResult(ApiCall(response))
        }

        override suspend fun saveCallResult(response: ApiResponse<Url>) {
            // A reply without data resets url to null, which yields an empty stream address.
            url = response.data
        }

    }

}
