/*
 * Builds a two-row panel of six image buttons (save, brand shop and help on top; settings, network
 * and main menu below) and acts as the single click listener for all of them. Each click is first
 * checked against a stored event layer level, then routed by view id. Most actions hide the game
 * menu's center view through IGameMenu, open a ChViewGen popup, and restore the center view from
 * that popup's own listener. MAIN_STATE, pushed in through update, decides whether save, brand
 * shop and network are refused with a message. updateLayerLevel re-reads the level, so clicks are
 * answered only at the level captured last.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import ch.android.api.ui.ChImageButton;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.android.lib.openfeint.ChOpenFeint;
import ch.kingdoms.android.ui.network.NewNetworkUi;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;

import com.openfeint.api.R;

public class SystemUi implements View.OnClickListener {
	
	
	/**
	 * View ids for the six buttons; onClick switches on these, so they must stay distinct from one
	 * another.
	 */
	private static final int ID_SAVE_BTN = 1000;
	private static final int ID_BRAND_SHOP_BTN = 1001;
	private static final int ID_HELP_BTN = 1002;
	private static final int ID_SETTING_BTN = 1003;
	private static final int ID_NETWORK_BTN = 1004;
	private static final int ID_MAIN_MENU_BTN = 1005;

	/**
	 * ゲームのメインアクティビティ
	 */
	private final Activity ACTIVITY;
	
	/**
	 * 画面情報
	 */
	private final DisplayInfo DI;
	
	/**
	 * ゲームメニュー
	 */
	private final IGameMenu GAMEMENU_UI;
	/**
	 * メインの状態。これによってセーブUIの機能を変化させる。
	 */
	private int MAIN_STATE;
	
	/**
	 * Root vertical layout returned by getView; it holds the top row of three buttons above the
	 * bottom row of three.
	 */
	private final ChLinearLayout LAYOUT;
	
	/**
	 * Event layer level current when this panel was built or last refreshed; onClick ignores
	 * clicks while ChViewGen reports any other level.
	 */
	private int LAYER_LEVEL;
	
	public SystemUi(Activity _activity, DisplayInfo _di, IGameMenu gameMenuUi, int mainState) {
		this.ACTIVITY = _activity;
		this.DI = _di;
		this.GAMEMENU_UI = gameMenuUi;
		this.MAIN_STATE = mainState;
		
		// The application context backs every view created here, while popups and toasts in
		// onClick use ACTIVITY.
		Context appContext = this.ACTIVITY.getApplicationContext();
		
		// レイアウトの作成
		this.LAYOUT = new ChLinearLayout(appContext);
		this.LAYOUT.setOrientation(LinearLayout.VERTICAL);
		
		// 上のボタン達のレイアウト作成
		ChLinearLayout upBtnsLayout = new ChLinearLayout(appContext);
		upBtnsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		{
			View btn = this.createBtn(appContext, ID_SAVE_BTN, R.drawable.saveup_btn, R.drawable.savedown_btn);
			upBtnsLayout.addView(btn, this.createLp());
		}
		
		{
			View btn = this.createBtn(appContext, ID_BRAND_SHOP_BTN, R.drawable.brandup_btn, R.drawable.branddown_btn);
			upBtnsLayout.addView(btn, this.createLp());
		}
		
		{
			View btn = this.createBtn(appContext, ID_HELP_BTN, R.drawable.helpup_btn, R.drawable.helpdown_btn);
			upBtnsLayout.addView(btn, this.createLp());
		}
		
		{
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			// The top row sits 8 dp below the panel's top edge, converted to pixels and truncated:
			// at density 1.5 that is 12 px.
			lp.topMargin = (int)(8.0f * this.DI.density);
			this.LAYOUT.addView(upBtnsLayout, lp);
		}
		
		// 下のボタン達のレイアウト作成
		ChLinearLayout downBtnsLayout = new ChLinearLayout(appContext);
		downBtnsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		{
			View btn = this.createBtn(appContext, ID_SETTING_BTN, R.drawable.settingsup_btn, R.drawable.settingsdown_btn);
			downBtnsLayout.addView(btn, this.createLp());
		}
		
		{
			View btn = this.createBtn(appContext, ID_NETWORK_BTN, R.drawable.networkup_btn, R.drawable.networkdown_btn);
			downBtnsLayout.addView(btn, this.createLp());
		}
		
		{
			View btn = this.createBtn(appContext, ID_MAIN_MENU_BTN, R.drawable.mainmenuup_btn, R.drawable.mainmenudown_btn);
			downBtnsLayout.addView(btn, this.createLp());
		}
		
		{
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			// The bottom row gets 5 dp above it; at density 1.5 that is (int) 7.5 = 7 px.
			lp.topMargin = (int)(5.0f * this.DI.density);
			this.LAYOUT.addView(downBtnsLayout, lp);
		}
		
		// Records the level in effect at creation for the guard at the start of onClick.
		this.LAYER_LEVEL = ChViewGen.getEventLayerLevel();
	}
	
	/**
	 * Replaces the state that onClick checks for the save, brand shop and network buttons; it
	 * takes effect on the next click.
	 */
	public void update(int mainState) {
		this.MAIN_STATE = mainState;
	}
	
	/**
	 * Re-reads the current event layer level so that clicks are answered at that level instead of
	 * the one captured earlier.
	 */
	public void updateLayerLevel() {
		this.LAYER_LEVEL = ChViewGen.getEventLayerLevel();
	}
	
	/**
	 * Creates a two-image button with the given id and routes its clicks to this object's onClick,
	 * which dispatches on that id.
	 */
	private View createBtn(Context _context, int _id, int _upResId, int _downResId) {
		ChImageButton btn = new ChImageButton(_context, _upResId, _downResId);
		btn.setId(_id);
		btn.setOnClickListener(this);
		return btn;
	}
	
	/**
	 * Each button gets its own params with weight 1.0 and a 5 dp margin on every side, e.g. 10 px
	 * at density 2.0.
	 */
	private LinearLayout.LayoutParams createLp() {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.weight = 1.0f;
		int padding = (int)(5.0f * this.DI.density);
		lp.setMargins(padding, padding, padding, padding);
		
		return lp;
	}
	
	public View getView() {
		return this.LAYOUT;
	}

	@Override
	public void onClick(View v) {
		// Clicks arriving while a different event layer level is reported are dropped, so no
		// button acts at that moment.
		if (this.LAYER_LEVEL != ChViewGen.getEventLayerLevel()) {
			return;
		}
		
		switch(v.getId()) {
		
		// セーブボタン
		case ID_SAVE_BTN:
			// In MAIN_STATE 24 or 25 saving is refused with text 84 as a toast, and saveGame is
			// not called.
			if (this.MAIN_STATE == 24 || this.MAIN_STATE == 25) {
				Toast.makeText(this.ACTIVITY, NdkTextLoader.getGameMenuTxt(84), Toast.LENGTH_SHORT).show();
			} else {
				// Only a successful save registers the hero score through ChOpenFeint and shows
				// text 72; a failed save shows text 84 in an OK popup instead of a toast.
				if (NdkUiEventManager.saveGame()) {
					// Feintにスコアを通知
					ChOpenFeint.registerScore(ACTIVITY, "YOUR_LEADERBOARD_ID", NdkUiEventManager.getHeroScore(), null, null);
					
					ChViewGen.popUpOkView(this.ACTIVITY, NdkTextLoader.getGameMenuTxt(72));
				} else {
					ChViewGen.popUpOkView(this.ACTIVITY, NdkTextLoader.getGameMenuTxt(84));
				}
			}
			break;
			
		// ブランドショップボタン
		case ID_BRAND_SHOP_BTN:
			// The brand shop opens only outside states 24 and 25 and when isSaveAvailable is true;
			// both refusals show text 84.
			if (this.MAIN_STATE != 24 && this.MAIN_STATE != 25) {
				if (!NdkUiEventManager.isSaveAvailable()) {
					Toast.makeText(this.ACTIVITY, NdkTextLoader.getGameMenuTxt(84), Toast.LENGTH_SHORT).show();
				} else {
					// システムUIを消す
					this.GAMEMENU_UI.hideViewInCenter();
					
					// ブランドショップ
					BrandShopUi brandShopUi = new BrandShopUi(this.DI, new View.OnClickListener() {
						// One-shot guard: only the first click on this popup closes it and
						// restores the center view, so a repeated tap cannot run closePopUpView
						// and showViewInCenter again.
						boolean isClicked = false;
						
						@Override
						public void onClick(View v) {
							if (!this.isClicked) {
								this.isClicked = true;
								
								// ポップアップビューを閉じる
								ChViewGen.closePopUpView();
								
								// UIを元に戻す
								SystemUi.this.GAMEMENU_UI.showViewInCenter();
							}
						}
					});
					ChViewGen.popUp(this.ACTIVITY, brandShopUi.getView());
				}
			} else {
				Toast.makeText(this.ACTIVITY, NdkTextLoader.getGameMenuTxt(84), Toast.LENGTH_SHORT).show();
			}
			break;
			
		// ヘルプボタン
		case ID_HELP_BTN:
			{
				// システムUIを消す
				this.GAMEMENU_UI.hideViewInCenter();

				// Help is offered in every state; the center view is hidden first and restored
				// only from the help popup's listener.
				HelpUi helpUi = new HelpUi(this.ACTIVITY, this.DI);
				helpUi.setOnClickListener(new View.OnClickListener() {
					boolean isClicked = false;

					@Override
					public void onClick(View v) {
						if (!this.isClicked) {
							this.isClicked = true;

							// Only a click from a view with id 10052 closes the help popup and
							// brings the center view back.
							if (v.getId() == 10052) {
								// ポップアップビューを閉じる
								ChViewGen.closePopUpView();

								// UIを元に戻す
								SystemUi.this.GAMEMENU_UI.showViewInCenter();
							}
						}
					}
				});
				ChViewGen.popUp(this.ACTIVITY, helpUi);
			}
			
			break;
			
		// 設定ボタン
		case ID_SETTING_BTN:
			// システムUIを消す
			this.GAMEMENU_UI.hideViewInCenter();
			
			// 設定
			ChViewGen.popUp(this.ACTIVITY,
					new OptionUi(this.ACTIVITY, this.DI, R.drawable.option_txt, false, new View.OnClickListener() {
						// Same one-shot guard as the brand shop listener: the first click reported
						// by OptionUi closes settings and restores the center view.
						boolean isClicked = false;

						@Override
						public void onClick(View v) {
							if (!this.isClicked) {
								this.isClicked = true;

								// ポップアップビューを閉じる
								ChViewGen.closePopUpView();

								// UIを元に戻す
								SystemUi.this.GAMEMENU_UI.showViewInCenter();
							}
						}
					}));
			
			break;
			
		// ネットワークボタン
		case ID_NETWORK_BTN:
			// Network follows the same gating as the brand shop but shows text 169 for both
			// refusals.
			if (this.MAIN_STATE != 24 && this.MAIN_STATE != 25) {
				if (!NdkUiEventManager.isSaveAvailable()) {
					Toast.makeText(this.ACTIVITY, NdkTextLoader.getGameMenuTxt(169), Toast.LENGTH_SHORT).show();
				} else {
					// システムUIを消す
					this.GAMEMENU_UI.hideViewInCenter();
					
					// Asks a yes/no question with network text 0 while the center view is hidden;
					// both answers close this confirm popup first.
					ChViewGen.popUpConfirmYesNoView(this.ACTIVITY,
							NdkTextLoader.getNetworkTxt(0),
							new View.OnClickListener() {
								boolean isClicked = false;

								@Override
								public void onClick(View v) {
									if (!isClicked) {
										isClicked = true;

										switch(v.getId()) {

										// YES
										case 10050:
											// ポップアップビューを閉じる
											ChViewGen.closePopUpView();
											
											// When logged in, NewNetworkUi receives GAMEMENU_UI
											// and the center view is not restored here; otherwise
											// a login message is shown and the center view comes
											// back.
											if (ChOpenFeint.isLogedIn()) {
												// ネットワークUIへ
												NewNetworkUi networkUi = new NewNetworkUi(SystemUi.this.ACTIVITY, SystemUi.this.DI, SystemUi.this.GAMEMENU_UI);
												networkUi.connect();
											} else {
												// OpenFeintを使ってもらう
												ChViewGen.popUpOkView(ACTIVITY,R.string.login_openfeint);
												// UIを元に戻す
												SystemUi.this.GAMEMENU_UI.showViewInCenter();
											}
											break;

										// no
										case 10051:
											// ポップアップビューを閉じる
											ChViewGen.closePopUpView();

											// UIを元に戻す
											SystemUi.this.GAMEMENU_UI.showViewInCenter();
											break;
										}
									}
								}
							});
				}
			} else {
				Toast.makeText(this.ACTIVITY, NdkTextLoader.getGameMenuTxt(169), Toast.LENGTH_SHORT).show();
			}
			break;
			
		// メインメニューボタン
		case ID_MAIN_MENU_BTN:
			// The main menu confirm does not hide the center view, so the No path only has to
			// close the confirm popup.
			ChViewGen.popUpConfirmYesNoView(this.ACTIVITY, NdkTextLoader.getGameMenuTxt(28), new View.OnClickListener() {
				boolean isClicked = false;

				@Override
				public void onClick(View v) {
					if (!this.isClicked) {
						this.isClicked = true;

						// Yes tears the game down in this order: every popup including this one is
						// closed, pending input is cancelled, the game menu UI is closed, then
						// postUnSetGame resets the game information.
						if (v.getId() == 10050) {
							// 全てのダイアログを閉じる
							ChViewGen.closeAllPopUpViews();

							// 入力をキャンセル
							NdkInputManager.inputCancel();

							// ゲームのUIを閉じる
							SystemUi.this.GAMEMENU_UI.closeInfo();

							// 諸々の情報のリセット
							NdkUiEventManager.postUnSetGame();
						} else {
							// ポップアップビューを閉じる
							ChViewGen.closePopUpView();
						}
					}
				}
			});
			
			break;
		}
	}
}
