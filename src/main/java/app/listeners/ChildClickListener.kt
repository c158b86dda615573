/*
 * Marker that adds no members, so it requires only what ClickListener requires.
 */
package app.listeners

interface ChildClickListener : ClickListener
