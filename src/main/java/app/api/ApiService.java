/*
 * Retrofit declaration of the streaming API. Each method issues a GET relative to the client's
 * base URL, takes a Continuation so it can be called as a suspending function, and yields the raw
 * Response, which ApiCall can wrap.
 */
package app.api;

import app.tvguide.AdUrl;
import app.tvguide.Epg;
import app.tvguide.TVEntity;
import app.tvguide.UpdateInfo;
import app.tvguide.Url;

import retrofit2.Response;

import retrofit2.http.GET;
import retrofit2.http.Path;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface ApiService {
    @GET("channels")
    Object getChannels(Continuation<? super Response<TVEntity>> continuation);

    @GET("promo")
    Object getPromo(Continuation<? super Response<AdUrl>> continuation);

    @GET("firmware/update.json")
    Object getFirmwareUpdate(Continuation<? super Response<List<UpdateInfo>>> continuation);

    @GET("channels/{id}/program")
    Object getChannelProgram(@Path("id") String id, Continuation<? super Response<Epg>> continuation);

    @GET("channels/{id}")
    Object getChannel(@Path("id") String id, Continuation<? super Response<Url>> continuation);

    /**
     * Retrofit substitutes both path values as strings; for example, id "5" and gmt 1700 request
     * channels/5/archive/1700.
     */
    @GET("channels/{id}/archive/{gmt}")
    Object getChannelArchive(@Path("id") String id, @Path("gmt") long gmt, Continuation<? super Response<Url>> continuation);
}
