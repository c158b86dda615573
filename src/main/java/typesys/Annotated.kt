package typesys

/** Something that carries annotations, e.g. a TypeRef. */
interface Annotated {
    val annotations: List<Annotation>
}
