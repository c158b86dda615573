/*
 * Room database holding only CustomPOI rows, with list fields converted by ListConverter, and one
 * process-wide instance built lazily from the application context.
 */
package com.galsavik.lbs.mhere.database.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import poi.CustomPOI
import com.galsavik.lbs.mhere.R
import com.galsavik.lbs.mhere.database.dao.CustomPoiDao

/**
 * Schema version 1 with no exported schema; any change to CustomPOI needs a version bump and a
 * Room migration.
 */
@Database(entities = [(CustomPOI::class)], version = 1, exportSchema = false)
@TypeConverters(ListConverter::class)
abstract class DataBase : RoomDatabase() {
    abstract fun getCustomDao(): CustomPoiDao

    companion object {
        @Volatile
        private var INSTANCE: DataBase? = null

        /**
         * Double-checked locking: the volatile field lets the unlocked null test skip the lock
         * once the instance is built. The second test inside synchronized stops two threads that
         * both passed the first test from building two instances.
         */
        fun getDataBase(context: Context): DataBase {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                        context.applicationContext,
                        DataBase::class.java,
                        context.applicationContext.getString(R.string.app_name)
                    )
                        .build()
                }
            }
            return INSTANCE!!
        }
    }

}
