/*
 * Callback that receives one Boolean through isChildClicked and returns nothing.
 */
package app.listener

interface OnChildClickListener {
    fun isChildClicked(arg: Boolean)
}
