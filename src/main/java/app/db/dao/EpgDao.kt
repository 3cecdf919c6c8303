package app.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.tvguide.EpgItem

/**
 * The stored programs of every channel; times are in seconds.
 */
@Dao
interface EpgDao {
    @Query("SELECT * FROM programs WHERE channelId = :id AND started <= :time AND ended > :time LIMIT 1")
    suspend fun getCurrentProgram(time: Long, id: String): EpgItem?

    @Query("DELETE FROM programs")
    suspend fun deleteAll()

    @Query("DELETE FROM programs WHERE channelId = :id")
    suspend fun deleteByChannelId(id: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<EpgItem>)

    @Query("SELECT * FROM programs WHERE channelId = :id AND started BETWEEN :from AND :to ORDER BY started")
    suspend fun getProgramsBetween(id: String, from: Long, to: Long): List<EpgItem>
}
