/*
 * Declares a six-argument call, invoked with invoker(...) syntax, and returns R.
 */
package app.function

import core.Invoker

interface Invoker6<T1, T2, T3, T4, T5, T6, R> : Invoker<R> {
    operator fun invoke(arg1: T1, arg2: T2, arg3: T3, arg4: T4, arg5: T5, arg6: T6): R
}
