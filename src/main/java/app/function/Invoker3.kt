/*
 * Declares a three-argument call, invoked with invoker(...) syntax, and returns R.
 */
package app.function

import core.Invoker

interface Invoker3<T1, T2, T3, R> : Invoker<R> {
    operator fun invoke(arg1: T1, arg2: T2, arg3: T3): R
}
