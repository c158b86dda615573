/*
 * Marker that adds no members, so it requires only what ItemClickListener requires.
 */
package app.listeners

interface PanelClickListener : ItemClickListener
