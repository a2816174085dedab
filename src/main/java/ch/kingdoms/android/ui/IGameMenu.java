/*
 * Callbacks for closing the info panel and hiding or reshowing center views.
 */
package ch.kingdoms.android.ui;

public interface IGameMenu {
	public void closeInfo();
	public void hideViewInCenter();
	public void showViewInCenter();
}
