package core

/** Marker supertype of the app.function.Invoker0..Invoker12 call interfaces; R is the result type. */
interface Invoker<out R>
