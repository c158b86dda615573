/*
 * Describes one point of interest by its address, coordinates and radius, and is serializable.
 */
package apimodel

import java.io.Serializable

data class Poi(
    val category: String,
    val city: String,
    val country: String,
    val fullAddress: String,
    val lat: Double,
    val lon: Double,
    val name: String,
    val poiId: String,
    val radius: String,
    val state: String,
    val subCategory: String,
    var position : Boolean,
    var parentPoiID : String
) : Serializable
