/*
 * Callback fired, with no arguments, when a confirm click happens.
 */
package callbacks;

public interface ConfirmClickListener {

	public void onConfirmClickListener();

}
