/*
 * Enumerates the four visibility levels a declaration can have.
 */
package typesys

enum class Visibility {
    PUBLIC, PROTECTED, INTERNAL, PRIVATE
}
