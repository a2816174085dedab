/*
 * Builds the game's Android side in onCreate, then follows the engine. After each frame the GL
 * thread calls onFrame; when the engine's main state changes, the new and previous states are
 * posted to the UI thread, which shows or hides the pad, the in-play overlays and the screen for
 * that state. Static methods let the engine update captions and the skip button. Lifecycle
 * callbacks pause and resume the engine and sound, and manage billing.
 */
package ch.kingdoms.kor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import ch.android.api.iap.ChAndroidIab;
import ch.android.api.ui.ChGamePlayMessage;
import ch.android.api.ui.ChTypingAndScrollTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.android.lib.iab.ChInAppBilling;
import ch.kingdoms.android.ChGLSurfaceView;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.android.dpad.Dpad;
import ch.kingdoms.android.ui.BrandShopUi;
import ch.kingdoms.android.ui.CaptionUi;
import ch.kingdoms.android.ui.GameMenuUi;
import ch.kingdoms.android.ui.GameOverAniImageView;
import ch.kingdoms.android.ui.MainMenuUi;
import ch.kingdoms.android.ui.MainStateUi;
import ch.kingdoms.android.ui.RealTimeUpdateUi;
import ch.kingdoms.market.KeyTranslator;
import ch.kingdoms.ndk.NdkFileManager;
import ch.kingdoms.ndk.NdkGraphicManager;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkLocale;
import ch.kingdoms.ndk.NdkResourceManager;
import ch.kingdoms.ndk.NdkSoundManager;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.NdkVibManager;

import java.util.concurrent.Semaphore;

/**
 * Starts the game: creates the Android side in the order its classes need, hands it to the
 * engine, and opens the screen that each main state of the engine asks for.
 */
public class KingdomsActivity extends Activity {

	/**
	 * Static so the static caption methods can reach it; it is set in onCreate, so they rely on
	 * that having run.
	 */
	private static CaptionUi s_captionUi;

	/**
	 * Created together with the activity on the UI thread, so tasks posted through it run there.
	 */
	private final Handler handler = new Handler();
	private DisplayInfo di;
	private KeyTranslator keyTranslator;
	private Dpad dpad;
	private RealTimeUpdateUi realTimeUpdateUi;
	private GameMenuUi gameMenuUi;
	private ChGLSurfaceView glView;
	private ChInAppBilling inAppBilling;
	/**
	 * Starts at -1, so the first state read on the GL thread counts as a change unless the engine
	 * reports -1.
	 */
	private int mainState = -1;
	/**
	 * The logo screen opened in onCreate, kept until the engine first reaches state 1 or 2.
	 */
	private MainMenuUi logoUi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("kingdoms");

		// Display metrics come first, because the text paints, DBAdapter's option defaults and the
		// pad all read them.
		di = DisplayInfo.getInstance(getWindowManager());
		di.init(getWindowManager());
		TextPaints.init(di);

		// The database must exist before the file manager, which keeps the engine's files in it.
		DBAdapter dba = DBAdapter.init(this);
		NdkFileManager.init(dba);
		NdkLocale.init();
		NdkResourceManager.init(this);
		NdkTextLoader.init();
		NdkSoundManager.init(this);
		NdkVibManager.init(this);
		NdkGraphicManager.init(this);

		// The key point and semaphore are shared between NdkInputManager and the GL view, which
		// reads and clears them on every frame.
		Point key = new Point();
		Semaphore keySema = new Semaphore(1);
		NdkInputManager.init(key, keySema);
		keyTranslator = new KeyTranslator();

		dpad = new Dpad(this, di, keyTranslator);
		// Restores the pad's saved alpha and button positions from the options.
		dpad.setDpadPositions(dba.getAlpha(), dba.getDirPosition(), dba.getFirePosition(), dba.getSlotPositions());

		// The tab menu (built with the game menu) adds its pages with addContentView, so the
		// content view must be set before it.
		FrameLayout screen = new FrameLayout(this);
		setContentView(screen);
		gameMenuUi = new GameMenuUi(this, di);
		realTimeUpdateUi = new RealTimeUpdateUi(this, di);
		realTimeUpdateUi.setOnClickListenerToHeroHpMpView(gameMenuUi);
		s_captionUi = new CaptionUi(this, di);
		// Tapping the typing view asks the engine to skip its text; the view starts out hidden.
		ChTypingAndScrollTextView typingView = new ChTypingAndScrollTextView(this, di.widthPixels, di.heightPixels, new Runnable() {
			@Override
			public void run() {
				NdkUiEventManager.skipTypingAndScrollText();
			}
		});
		typingView.setVisibility(View.INVISIBLE);

		BrandShopUi.init(this);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		inAppBilling = new ChInAppBilling(this, handler);
		ChAndroidIab.init(this, tm.getLine1Number(), handler, dba, inAppBilling);

		glView = new ChGLSurfaceView(this, key, keySema, dpad);
		NdkUiEventManager.init(this, di, glView, realTimeUpdateUi, dpad, s_captionUi, typingView);

		// Children added later draw on top: the GL surface at the bottom, then the pad, the
		// overlays, the full-width game menu, captions, typing text and the play message.
		screen.addView(glView);
		screen.addView(dpad.getDpadViewGroup());
		screen.addView(realTimeUpdateUi.getViewGroup());
		screen.addView(gameMenuUi.getViewGroup(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		screen.addView(s_captionUi.getView());
		screen.addView(typingView);
		screen.addView(ChGamePlayMessage.init(this, di));
		// The pad and overlays stay hidden until the engine enters state 11.
		hideDpad();
		hideUi();

		// true opens the menu in its logo form; showMainState ends it later.
		logoUi = MainStateUi.showMainMenuUi(this, di, true);
	}

	/**
	 * Called by the GL thread after each frame; opens on the UI thread the screen for a new main
	 * state of the engine.
	 */
	public void onFrame() {
		// mainState is read and written only here, on the GL thread.
		final int state = NdkUiEventManager.getMainState();
		if (state == mainState)
			return;
		// Both values are copied into finals for the posted task; for example, a change from 11 to
		// 13 posts showMainState(13, 11).
		final int lastState = mainState;
		mainState = state;
		handler.post(new Runnable() {
			@Override
			public void run() {
				showMainState(state, lastState);
			}
		});
	}

	private void showMainState(int state, int lastState) {
		gameMenuUi.setMainState(state);
		switch (state) {
		case 0:
		case 1:
		case 2:
			// At start the logo is already shown and stays for the engine's loading time, until
			// it leaves the logo state; coming back from play opens the main menu.
			if (state != 0 && logoUi != null) {
				logoUi.endLogo();
				logoUi = null;
			} else if (lastState > 2) {
				hideDpad();
				hideUi();
				ChViewGen.closeAllPopUpViews();
				MainStateUi.showMainMenuUi(this, di, false);
			}
			break;
		case 16:
			MainStateUi.showSelectJobUi(this, di);
			break;
		case 11:
			dpad.setQuickSlots();
			realTimeUpdateUi.checkUpdates();
			dpad.getDpadViewGroup().setVisibility(View.VISIBLE);
			realTimeUpdateUi.setVisibility(View.VISIBLE);
			gameMenuUi.setButtonsVisibility(View.VISIBLE);
			break;
		case 13:
			// Releases every held pad button before the reserved game menu window opens.
			dpad.allBtnUp();
			gameMenuUi.popUpReservedUi();
			break;
		case 14:
			MainStateUi.showStoreUi(this, di);
			break;
		case 15:
			MainStateUi.ShowBlackSmithUi(this, di);
			break;
		case 19:
			MainStateUi.showWareHouseUi(this, di);
			break;
		case 24:
			MainStateUi.showColosseumUi(this);
			break;
		case 28:
			MainStateUi.showTownPortalUi(this);
			break;
		case 32:
			MainStateUi.showWarpGateUi(this);
			break;
		case 18:
			hideDpad();
			hideUi();
			// When the animation ends, the popup closes and the engine is told of the death.
			final GameOverAniImageView gameOverView = new GameOverAniImageView(this, new Runnable() {
				@Override
				public void run() {
					ChViewGen.closePopUpView();
					NdkUiEventManager.gameOverDead();
				}
			});
			ChViewGen.popUp(this, gameOverView);
			gameOverView.startAnimation();
			break;
		}
	}

	/**
	 * Buttons are released before the pad is hidden, so no press stays held while it is invisible.
	 */
	public void hideDpad() {
		dpad.allBtnUp();
		dpad.getDpadViewGroup().setVisibility(View.INVISIBLE);
	}

	public void hideUi() {
		realTimeUpdateUi.setVisibility(View.INVISIBLE);
		gameMenuUi.setButtonsVisibility(View.INVISIBLE);
	}

	public static void updateCaption(boolean _isLeft, int _scrTargetState, int _cScrTxtNum, int _nextScrTxt, int _bustNum) {
		s_captionUi.updateCaption(_isLeft, _scrTargetState, _cScrTxtNum, _nextScrTxt, _bustNum);
	}

	/**
	 * Posts to the main looper, so the engine may call it from any thread.
	 */
	public static void showSkipBtn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				s_captionUi.showSkipBtn();
			}
		});
	}

	public static void hideSkipBtn() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				s_captionUi.hideSkipBtn();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		keyTranslator.translateKey(KeyTranslator.KEY_PRESS, keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyTranslator.translateKey(KeyTranslator.KEY_RELEASE, keyCode);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		inAppBilling.onStart();
	}

	@Override
	protected void onStop() {
		inAppBilling.onStop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the pad buttons so that none is still down when play resumes.
		dpad.allBtnUp();
		NdkUiEventManager.pauseGamePlay();
		NdkSoundManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NdkUiEventManager.resumeGamePlay();
		NdkSoundManager.onResume();
	}

	@Override
	protected void onDestroy() {
		ChViewGen.closeAllPopUpViews();
		NdkSoundManager.releaseResources();
		inAppBilling.close();
		super.onDestroy();
	}
}
