/*
 * Builds a top bar of four image buttons and turns taps into a two-step request. In the first
 * step, onClick only stores the tapped id in reservedUiId, and it does so only while the native
 * main state is not 13. In the second step, popUpReservedUi opens the matching panel once the
 * state is 13. The panels are the shared tab-menu info view, a world map shown in the center, and
 * a shop popup. m_isExistViewInCenter blocks new taps while a center panel is open, and closeInfo
 * and closeViewInCenter clear it. Both steps lock on the layout, so a reservation isn't written
 * and consumed at the same time.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChGamePlayMessage;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.android.lib.openfeint.ChOpenFeint;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;

import com.openfeint.api.R;

public class GameMenuUi implements View.OnClickListener, IGameMenu {
	private final Activity f_activity;
	private final DisplayInfo f_di;
	private final ChRelativeLayout f_gameMenuLayout;
	/**
	 * True while the info panel or a center view is open; onClick and popUpReservedUi both return
	 * early while it is set.
	 */
	private boolean m_isExistViewInCenter;
	/**
	 * Set only by AddViewInCenter; stays null when the info panel is the center view, which
	 * showViewInCenter relies on.
	 */
	private View currentCenterView;
	/**
	 * -1 means nothing is pending; otherwise it holds a button id from onClick until
	 * popUpReservedUi consumes it.
	 */
	private int reservedUiId;

	private final ImageButton f_buyPointBtn;
	private final ImageButton f_infoBtn;
	private final ImageButton f_wolrdMapBtn;
	private final ImageButton f_quickSaveBtn;

	private View m_info;


	public GameMenuUi(Activity _activity, DisplayInfo _di) {
		f_activity = _activity;
		f_di = _di;
		f_gameMenuLayout = ChViewGen.createRelativeLayout(_activity,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		f_buyPointBtn = ChViewGen.createImageButton(f_activity,
				10033, R.drawable.buypoint_btn,
				R.drawable.buypoint_btn, this);

		f_infoBtn = ChViewGen.createImageButton(_activity, 10030,
				R.drawable.quest_btn, R.drawable.quest_btn, this);
		f_wolrdMapBtn = ChViewGen.createImageButton(_activity,
				10031, R.drawable.worldmap_btn,
				R.drawable.worldmap_btn, this);
		f_quickSaveBtn = ChViewGen.createImageButton(_activity,
				10032, R.drawable.save_btn, R.drawable.save_btn,
				this);

		// The RelativeLayout rules chain off button ids: the world map is centered, buy-point sits
		// left of it, info left of buy-point, and quick-save right of the map, giving info,
		// buy-point, map, save from left to right.
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		infoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		infoParams.addRule(RelativeLayout.LEFT_OF, 10033);
		// Margins scale with screen density, for example a density of 1.5 gives (int) 7.5 = 7 px
		// on each side.
		infoParams.leftMargin = infoParams.rightMargin = (int) (f_di.density * 5f);

		RelativeLayout.LayoutParams buyPointParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buyPointParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buyPointParams.addRule(RelativeLayout.LEFT_OF, 10031);
		buyPointParams.leftMargin = buyPointParams.rightMargin = (int) (f_di.density * 5f);

		RelativeLayout.LayoutParams worldMapParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		worldMapParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		worldMapParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		worldMapParams.leftMargin = worldMapParams.rightMargin = (int) (f_di.density * 5f);

		RelativeLayout.LayoutParams quickSaveParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		quickSaveParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		quickSaveParams.addRule(RelativeLayout.RIGHT_OF, 10031);
		quickSaveParams.leftMargin = quickSaveParams.rightMargin = (int) (f_di.density * 5f);

		f_gameMenuLayout.addView(f_infoBtn, infoParams);
		f_gameMenuLayout.addView(f_buyPointBtn, buyPointParams);
		f_gameMenuLayout.addView(f_wolrdMapBtn, worldMapParams);
		f_gameMenuLayout.addView(f_quickSaveBtn, quickSaveParams);

		m_isExistViewInCenter = false;
		// The tab menu is a shared instance that receives this object as its IGameMenu; the panel
		// starts hidden, and the INVISIBLE checks below rely on that.
		m_info = StaticTabMenu.getInstance(f_activity, f_di, this).getView();
		m_info.setVisibility(View.INVISIBLE);
		
		reservedUiId = -1;
	}

	public void setMainState(int mainState)
	{
		StaticTabMenu.getInstance(f_activity, f_di, this).setMainState(mainState);
	}
	/**
	 * The buy-point button stands for all four, since setButtonsVisibility gives each of them the
	 * same value.
	 */
	public int getButtonsVisibility() {
		return f_buyPointBtn.getVisibility();
	}

	public void setButtonsVisibility(int v) {
		f_buyPointBtn.setVisibility(v);
		f_infoBtn.setVisibility(v);
		f_wolrdMapBtn.setVisibility(v);
		f_quickSaveBtn.setVisibility(v);
	}

	public ViewGroup getViewGroup() {
		return f_gameMenuLayout;
	}

	@Override
	public void onClick(View v) {
		synchronized (f_gameMenuLayout) {
			int mainState = NdkUiEventManager.getMainState();
			// Taps are ignored in state 13, which is the only state in which popUpReservedUi acts,
			// so a reservation is only made before it.
			if (m_isExistViewInCenter || mainState == 13)
				return;

			int id = v.getId();
			switch (id) {
			case 10033:
				if (mainState != 24 && mainState != 25) { 	
					NdkInputManager.inputCancel(); // clear input of each screen
					reservedUiId = id;	
				}
				break;
			// Id 10080 reserves the same info panel as 10030, but popUpReservedUi opens it on page
			// 0 instead of page 4.
			case 10080:
				NdkInputManager.inputCancel(); // clear input of each screen
				if (m_info.getVisibility() == View.INVISIBLE) {
					reservedUiId = id;
				}
				break;
			case 10030:
				NdkInputManager.inputCancel(); // clear input of each screen
				if (m_info.getVisibility() == View.INVISIBLE) {
					reservedUiId = id;	
				}
				break;
			case 10031:
				if (mainState != 24 && mainState != 25) {
					NdkInputManager.inputCancel(); // clear input of each screen
					reservedUiId = id;	
				}
				break;
			// Quick save runs at once instead of being reserved; a successful save posts the hero
			// score and shows menu text 72, and a failed one shows text 84.
			case 10032: {
				if (mainState != 24 && mainState != 25) {
					if(NdkUiEventManager.saveGame()) {
						ChOpenFeint.registerScore(f_activity,  "1116937", NdkUiEventManager.getHeroScore(), null, null);
						ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(72));
					}else {
						ChGamePlayMessage.popUpMapName(NdkTextLoader.getGameMenuTxt(84));
					}	
				}
			}
				break;
			}
		}
	}

	public void popUpReservedUi( ) {
		synchronized (f_gameMenuLayout) {
			int mainState = NdkUiEventManager.getMainState();
			if (m_isExistViewInCenter || mainState != 13)
				return;

			switch (reservedUiId) {
			case 10033:
					if (mainState != 24 && mainState != 25) { 	
						BrandShopUi brandShopUi = new BrandShopUi(f_di,
								new View.OnClickListener() {
	
									// The flag makes the close action run only once, even if the
									// close control is tapped again before the popup is gone.
									boolean isClicked = false;
	
									@Override
									public void onClick(View v) {
										if (!isClicked) {
											isClicked = true;
	
											ChViewGen.closeAllPopUpViews();
											NdkInputManager.inputCancel(); 
										}
									}
	
								});
						// Unlike the other panels, the shop popup does not set
						// m_isExistViewInCenter, so taps are not blocked while it is shown.
						ChViewGen.popUp(f_activity, brandShopUi.getView());
					}
				break;
			case 10030:
					if (m_info.getVisibility() == View.INVISIBLE) {
						m_info.setVisibility(View.VISIBLE);
						m_isExistViewInCenter = true;
						StaticTabMenu.getInstance(f_activity, f_di, this).selectPage(4);
					}
				break;
			case 10080:
					if (m_info.getVisibility() == View.INVISIBLE) {
						m_info.setVisibility(View.VISIBLE);
						m_isExistViewInCenter = true;
						StaticTabMenu.getInstance(f_activity, f_di, this).selectPage(0);
					}
				break;
			case 10031:
					if (mainState != 24 && mainState != 25) {
						WorldMapUi worldMapUi = new WorldMapUi(f_activity, f_di,
								this);
						// The world map gets this object as its IGameMenu, so it can call back to
						// hide, show or close itself.
						AddViewInCenter(worldMapUi.getView(), null);
					}
				break;
			}
			// The reservation is cleared whatever case matched, so each tap opens its panel at
			// most once.
			reservedUiId = -1; 
		}
	}
	@Override
	public void closeInfo() {
		// The tab menu is closed and input cancelled only when the panel is actually visible, so
		// repeated calls have no effect.
		if (m_info != null && m_info.getVisibility() == View.VISIBLE) {
			m_info.setVisibility(View.INVISIBLE);
			StaticTabMenu.getInstance(f_activity, f_di, this).close();
			NdkInputManager.inputCancel();
			m_isExistViewInCenter = false;
		}
	}

	@Override
	public void hideViewInCenter() {
		// Only visibility changes here; the flag and currentCenterView stay set, so
		// showViewInCenter can bring the same view back.
		if (m_isExistViewInCenter) {
			if (currentCenterView != null) {
				currentCenterView.setVisibility(View.INVISIBLE);
			}
			if (m_info.getVisibility() == View.VISIBLE) {
				m_info.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void showViewInCenter() {
		if (m_isExistViewInCenter && currentCenterView != null) {
			currentCenterView.setVisibility(View.VISIBLE);
		}
		// The info panel is shown again only when it was the view open in the center.
		if (m_isExistViewInCenter && currentCenterView == null
				&& m_info.getVisibility() == View.INVISIBLE) {
			m_info.setVisibility(View.VISIBLE);
		}
	}

	public void closeViewInCenter(View _view) {
		if (m_info.getVisibility() == View.VISIBLE) {
			m_info.setVisibility(View.INVISIBLE);
		}
		// The stored view is cleared only if it is the one being closed; the popup close, the flag
		// reset and the input cancel happen in every case.
		if (currentCenterView == _view) {
			currentCenterView = null;
		}
		ChViewGen.closePopUpView();
		m_isExistViewInCenter = false;
		NdkInputManager.inputCancel();
	}

	/**
	 * The info panel is hidden first so only one center view shows; the popped-up view is then
	 * recorded and taps are blocked until closeViewInCenter.
	 */
	private void AddViewInCenter(View _view, RelativeLayout.LayoutParams _rlp) {
		if (m_info.getVisibility() == View.VISIBLE) {
			m_info.setVisibility(View.INVISIBLE);
		}
		RelativeLayout.LayoutParams rlp;
		if (_rlp != null)
			rlp = _rlp;
		else
			rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		ChViewGen.popUp(f_activity, _view);
		m_isExistViewInCenter = true;
		currentCenterView = _view;
	}

}
