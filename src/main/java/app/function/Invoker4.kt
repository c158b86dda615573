/*
 * Declares a four-argument call, invoked with invoker(...) syntax, and returns R.
 */
package app.function

import core.Invoker

interface Invoker4<T1, T2, T3, T4, R> : Invoker<R> {
    operator fun invoke(arg1: T1, arg2: T2, arg3: T3, arg4: T4): R
}
