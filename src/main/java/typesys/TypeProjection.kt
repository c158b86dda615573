package typesys

/** One type argument of a TypeRef. */
interface TypeProjection
