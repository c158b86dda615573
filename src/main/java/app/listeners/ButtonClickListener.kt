/*
 * Marker that adds no members, so it requires only what ViewClickListener requires.
 */
package app.listeners

interface ButtonClickListener : ViewClickListener
