/*
 * Lists the three variance kinds that TypeParameter.variance can take.
 */
package typesys

enum class Variance {
    INVARIANT, IN, OUT
}
