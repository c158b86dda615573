/*
 * Room entity that stores one point record as a table row. Every field except id is nullable, so a
 * row can be saved with only some values filled in.
 */
package poi

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class CustomPOI(
        @PrimaryKey(autoGenerate = true)
        val id: Int,
        var POI_ID: String?,
        var POI_CATEGORY: String?,
        var POI_SUBCATEGORY: String?,
        var POI_NAME: String?,
        var POI_DESCRIPTION: String?,
        var POI_FULLADDRESS: String?,
        var POI_SITENAME: String?,
        var POI_STREET: String?,
        var POI_LOCALITY: String?,
        var POI_AREA: String?,
        var POI_CITY: String?,
        var POI_STATE: String?,
        var POI_COUNTRY: String?,
        var POI_PINCODE: String?,
        var POI_CONTACTNUMBER: String?,
        var POI_EMAIL: String?,
        var POI_WEBSITE: String?,
        var POI_RADIUS: String?,
        var POI_ATTRIBUTE: String?,
        var POI_IMGREF: String?,
        var POI_CATREF: String?,
        var POI_LAT: Double?,
        var POI_LON: Double?
){

}
