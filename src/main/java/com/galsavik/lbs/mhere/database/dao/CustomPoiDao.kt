package com.galsavik.lbs.mhere.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.poi.CustomPoi

@Dao
interface CustomPoiDao {

    /**
     * Returns every stored custom POI in one call.
     */
    @Query("SELECT * from custompoi")
    suspend fun getCustomPOI(): MutableList<CustomPoi>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(customlist: MutableList<CustomPoi>)

    @Query("DELETE FROM custompoi")
    fun deleteAll()
}
