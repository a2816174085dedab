/*
 * Lets ChViewGen free a view's own resources when it closes a popup or releases a view group.
 */
package ch.android.api.ui;

public interface IChView {
	void releaseRsources();
}
