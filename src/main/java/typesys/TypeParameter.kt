/*
 * Describes a type parameter as a Classifier with a name, upper bounds, variance and reified flag.
 */
package typesys

interface TypeParameter : Classifier {
    val name: String
    val upperBounds: List<TypeRef>
    val variance: Variance
    val isReified: Boolean
}
