package typesys

/** What a TypeRef can point at, e.g. a TypeParameter. */
interface Classifier
