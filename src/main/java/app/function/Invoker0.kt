/*
 * Declares a zero-argument call, so an instance is invoked as invoker().
 */
package app.function

import core.Invoker

interface Invoker0<R> : Invoker<R> {
    operator fun invoke(): R
}
