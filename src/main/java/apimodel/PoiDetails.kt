package apimodel

/**
 * poi can be reassigned, but the List type itself offers no mutation methods.
 */
data class PoiDetails(
        var poi: List<Poi>
)
