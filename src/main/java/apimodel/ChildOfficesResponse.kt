/*
 * Bundles a status, a code, app version flags and POI details into one serializable response.
 */
package apimodel

import java.io.Serializable

data class ChildOfficesResponse(
        val appVersion: AppVersion,
        val code: String,
        val poiDetails: PoiDetails,
        val status: String
) : Serializable
