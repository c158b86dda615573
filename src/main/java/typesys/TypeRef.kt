/*
 * Describes a type use by its classifier, which may be null, plus its arguments, nullability mark
 * and annotations.
 */
package typesys

interface TypeRef : Annotated {
    override val annotations: List<Annotation>
    val classifier: Classifier?
    val arguments: List<TypeProjection>
    val isMarkedNullable: Boolean
}
