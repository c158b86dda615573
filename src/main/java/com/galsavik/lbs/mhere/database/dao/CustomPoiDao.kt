/*
 * Room DAO for the custompoi table: it reads every row in a suspend query, bulk-inserts rows and
 * replaces any whose key already exists, and clears the table.
 */
package com.galsavik.lbs.mhere.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import poi.CustomPOI

@Dao
interface CustomPoiDao {

    @Query("SELECT * from custompoi")
    suspend fun getCustomPOI(): MutableList<CustomPOI>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(customlist: MutableList<CustomPOI>)

    @Query("DELETE FROM custompoi")
    fun deleteAll()
}
