/*
 * Declares one no-argument callback, pushChecked, with no return value.
 */
package ch.android.api.ui;

public interface ICheckConfirmObject {

	void pushChecked();
}
