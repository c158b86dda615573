/*
 * Declares a one-argument call, so an instance is invoked as invoker(a) and returns R.
 */
package app.function

import core.Invoker

interface Invoker1<T1, R> : Invoker<R> {
    operator fun invoke(arg1: T1): R
}
