package tv.fennovio.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import app.db.dao.ChannelDao
import app.db.dao.EpgDao
import app.tvguide.EpgItem
import app.tvguide.TVAspectRatio
import app.tvguide.TVChannel

/**
 * The app's database: channels, programs and the aspect ratio per channel. PlayerFragment builds
 * the one instance.
 */
@Database(entities = [TVChannel::class, EpgItem::class, TVAspectRatio::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): ChannelDao

    abstract fun epgDao(): EpgDao

    companion object {
        @Volatile
        var instance: AppDatabase? = null
    }
}
