/*
 * Both this type and its nested Listener extend ClickListener directly and add no members.
 */
package app.listeners

interface ExpandableClickListener : ClickListener {
    interface Listener: ClickListener
}
