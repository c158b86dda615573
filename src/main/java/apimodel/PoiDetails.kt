/*
 * Wraps a list of POIs; the list itself can be replaced because poi is a var.
 */
package apimodel

import java.io.Serializable

data class PoiDetails(
        var poi: List<Poi>
) : Serializable
