/*
 * Declares the Room database over the history, phrase and session tables at schema version 5, with
 * one DAO accessor per table. build() opens it under a fixed file name in the app's database
 * directory.
 */
package com.privovia.translator.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

// ============================================================
// AppDatabase.kt - Room 数据库入口
//   - 三个 Entity: history / phrase / session
//   - fallbackToDestructiveMigration(true): schema 升级不写 Migration，直接重建（会丢数据）
//   - 数据库文件命名 homestay.db
// ============================================================
@Database(
    entities = [HistoryEntity::class, PhraseEntity::class, SessionEntity::class],
    version = 5,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao
    abstract fun phraseDao(): PhraseDao
    abstract fun sessionDao(): SessionDao

    companion object {
        /**
         * Each call returns a new instance opened on the same file.
         */
        fun build(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "homestay.db")
                .fallbackToDestructiveMigration(true)
                .build()
    }
}
