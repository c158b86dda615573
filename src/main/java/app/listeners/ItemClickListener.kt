/*
 * Marker that adds no members, so it requires only what ChildClickListener requires.
 */
package app.listeners

interface ItemClickListener : ChildClickListener
