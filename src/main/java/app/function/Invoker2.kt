/*
 * Declares a two-argument call, so an instance is invoked as invoker(a, b).
 */
package app.function

import core.Invoker

interface Invoker2<T1, T2, R> : Invoker<R> {
    operator fun invoke(arg1: T1, arg2: T2): R
}
