package app.repository

import app.api.ApiService
import app.tvguide.AdUrl
import app.tvguide.Epg
import app.tvguide.TVEntity
import app.tvguide.UpdateInfo
import app.tvguide.Url
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import retrofit2.Response

// The endpoints of ApiService as Kotlin suspend calls: Retrofit resumes the continuation it is handed.

suspend fun ApiService.getChannels(): Response<TVEntity> =
    suspendCoroutineUninterceptedOrReturn { getChannels(it) }

suspend fun ApiService.getPromo(): Response<AdUrl> =
    suspendCoroutineUninterceptedOrReturn { getPromo(it) }

suspend fun ApiService.getFirmwareUpdate(): Response<List<UpdateInfo>> =
    suspendCoroutineUninterceptedOrReturn { getFirmwareUpdate(it) }

suspend fun ApiService.getChannelProgram(id: String): Response<Epg> =
    suspendCoroutineUninterceptedOrReturn { getChannelProgram(id, it) }

suspend fun ApiService.getChannel(id: String): Response<Url> =
    suspendCoroutineUninterceptedOrReturn { getChannel(id, it) }

suspend fun ApiService.getChannelArchive(id: String, gmt: Long): Response<Url> =
    suspendCoroutineUninterceptedOrReturn { getChannelArchive(id, gmt, it) }
