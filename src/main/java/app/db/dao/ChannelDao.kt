package app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.tvguide.TVAspectRatio
import app.tvguide.TVChannel

/**
 * The stored channel list, in the server's order, and the aspect ratio chosen per channel.
 */
@Dao
interface ChannelDao {
    @Query("SELECT * FROM channels ORDER BY `order`")
    fun getAllChannels(): List<TVChannel>

    @Query("SELECT * FROM channels WHERE id = :id")
    fun getChannel(id: String): TVChannel?

    @Query("DELETE FROM channels")
    suspend fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannels(channels: List<TVChannel>)

    @Query("SELECT * FROM aspect_ratios WHERE id = :id")
    suspend fun getAspectRatio(id: String): TVAspectRatio?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAspectRatio(aspectRatio: TVAspectRatio)
}
