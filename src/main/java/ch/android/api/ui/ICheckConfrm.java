/*
 * Declares one boolean check, checkConfirm, for implementers to answer.
 */
package ch.android.api.ui;

public interface ICheckConfrm {
	public boolean checkConfirm();
}
