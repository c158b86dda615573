package app.listeners

/** Root marker of the app.listeners click-listener interfaces; it has no members. */
interface ClickListener
