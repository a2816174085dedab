/*
 * Builds the options screen as a full-screen panel: a game-speed slider, on/off toggles for sound,
 * vibration and auto-routing, and a button that opens a popup for moving and fading the on-screen
 * pad. The constructor reads current values from the native UI layer and the database to set the
 * initial state of the controls. Sound and vibration toggles take effect in the native layer as
 * soon as they are tapped. Every value is collected and persisted only when the back button is
 * pressed, and the caller's listener runs after that. The pad popup writes its own settings to the
 * database when it is closed.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import ch.android.api.ui.ChBackAnimationButton;
import ch.android.api.ui.ChImageButton;
import ch.android.api.ui.ChImageView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChOnOffButton;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChViewGen;
import ch.android.api.ui.IChView;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.android.dpad.Dpad;
import ch.kingdoms.android.dpad.DpadCustomizingView;
import ch.kingdoms.ndk.NdkSoundManager;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.NdkVibManager;

import com.openfeint.api.R;

public class OptionUi extends ChRelativeLayout
{
	/**
	 * Screen metrics; the density is used to convert every dp margin, padding and offset on this
	 * screen into pixels.
	 */
	private final DisplayInfo DI;
	private final Activity ACTIVITY;

	/**
	 * When isInMain is true, auto-routing is shown locked off and is never saved, because no save
	 * slot is read in that case; otherwise it is loaded and stored per current save slot. A
	 * titleResId of 0 means no title image is added.
	 */
	public OptionUi(Activity _activity, DisplayInfo _di, int titleResId,
			final boolean isInMain, final OnClickListener backBtnOnClickListener)
	{
		super(_activity.getApplicationContext());
		super.setBackgroundResource(R.drawable.store_bg);

		this.ACTIVITY = _activity;
		this.DI = _di;

		final Context context = ACTIVITY.getApplicationContext();
		final DBAdapter dba = DBAdapter.getInstance();

		// Called before any view is built, so sound is stopped whenever the options screen is
		// created.
		NdkSoundManager.stopSound();

		if (titleResId != 0)
		{
			ChImageView titleView = new ChImageView(context);
			titleView.setImageResource(titleResId);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addView(titleView, rlp);
		}

		final ChBackAnimationButton backBtn = new ChBackAnimationButton(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_PARENT_TOP);
		rlp.addRule(ALIGN_PARENT_RIGHT);
		addView(backBtn, rlp);

		final ChLinearLayout optionLayout = new ChLinearLayout(context);
		optionLayout.setBackgroundResource(R.drawable.popup_xbig_bg);
		optionLayout.setOrientation(LinearLayout.VERTICAL);

		final GameSpeedSeekBar seekBar = new GameSpeedSeekBar(context);
		final int maxLevel = NdkUiEventManager.getMaxGameSpeedLevel();
		final int curLevel = NdkUiEventManager.getGameSpeedLevel();
		// The slider's range is 0..maxLevel, taken directly from the native layer, so its progress
		// maps one-to-one onto a speed level with no scaling.
		seekBar.setMax(maxLevel);
		seekBar.setProgress(curLevel);

		ChLinearLayout ll = new ChLinearLayout(context);
		ChImageView iv = new ChImageView(context);
		iv.setImageResource(R.drawable.gamespeed_txt);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		ll.addView(iv, lp);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		ll.addView(seekBar, lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.topMargin = (int) (DI.density * 25f);
		lp2.bottomMargin = (int) (DI.density * 6f);
		lp2.gravity = Gravity.CENTER;
		optionLayout.addView(ll, lp2);

		final ChOnOffButton soundBtn = new ChOnOffButton(context,
				R.drawable.option_off_btn, R.drawable.option_on_btn);
		addOptionViews(context, optionLayout, R.drawable.sound_txt, soundBtn);
		// click() toggles the state first, so isOn() returns the new value; the sound is switched
		// in the native layer immediately, but the database is only written by the back button.
		soundBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soundBtn.click();
				final boolean isOn = soundBtn.isOn();
				NdkSoundManager.setSoundOn(isOn);
				NdkSoundManager.playSound((byte) 61, 0);
			}
		});

		final ChOnOffButton vibBtn = new ChOnOffButton(context,
				R.drawable.option_off_btn, R.drawable.option_on_btn);
		addOptionViews(context, optionLayout, R.drawable.vibration_txt, vibBtn);
		// Vibration is applied right away as 1 or 0, and a vibration plays only when it has just
		// been turned on, as feedback.
		vibBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vibBtn.click();
				final boolean isVibOn = vibBtn.isOn();
				NdkUiEventManager.setVibration(isVibOn ? 1 : 0);
				if (isVibOn) {
					NdkVibManager.vibe(2);
				}
			}
		});

		final ChOnOffButton autoRoutingBtn;

		// Inside the main menu both images are the off image, so the button looks off whatever its
		// state; it is also made unclickable further down.
		if (isInMain) {
			autoRoutingBtn = new ChOnOffButton(context,
					R.drawable.option_off_btn, R.drawable.option_off_btn);
		} else {
			autoRoutingBtn = new ChOnOffButton(context,
					R.drawable.option_off_btn, R.drawable.option_on_btn);
		}
		addOptionViews(context, optionLayout, R.drawable.autorouting_txt,
				autoRoutingBtn);

		// A second final alias for the same button, which the back-button listener uses.
		final ChOnOffButton button = autoRoutingBtn;

		autoRoutingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.click();
			}
		});

		ChImageButton dpadCusomizeBtn = new ChImageButton(context,
				R.drawable.padcutomize_up_btn, R.drawable.padcutomize_down_btn);
		addOptionViews(context, optionLayout, R.drawable.padcustomize_txt,
				dpadCusomizeBtn);
		dpadCusomizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new customizing layout, with a new Dpad and newly decoded
				// bitmaps, and shows it as a popup over the activity.
				ChViewGen.popUp(ACTIVITY, new DpadCutomizingLayout(
						ACTIVITY.getApplicationContext()));
			}
		});

		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(CENTER_IN_PARENT);
		addView(optionLayout, rlp1);

		// Reads the final state of every control and writes it out in one pass: sound goes to the
		// database and the native layer, auto-routing only outside the main menu, then speed and
		// vibration, and saveOptions() runs after all setters. The caller's listener runs last, so
		// it sees options that are already saved.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int gameSpeed = seekBar.getProgress();
				final boolean isSoundOn = soundBtn.isOn();
				final boolean isVibOn = vibBtn.isOn();
				final boolean isAutoOn = button.isOn();

				DBAdapter dba = DBAdapter.getInstance();

				dba.setSoundOn(isSoundOn);
				NdkUiEventManager.setSoundOn(isSoundOn);
				if (!isInMain) {
					dba.setAutoRouting(
							NdkUiEventManager.getCurrentSaveSlotIndex(),
							isAutoOn);
					NdkUiEventManager.setAutoRouting(isAutoOn);
				}
				NdkUiEventManager.setGameSpeedLevel(gameSpeed);
				NdkUiEventManager.setVibration(isVibOn ? 1 : 0);
				NdkUiEventManager.saveOptions();

				backBtnOnClickListener.onClick(v);
			}
		});

		// The Handler is bound to the constructing thread's looper, so the back button's animation
		// starts after the constructor has returned, not while the view is still being built.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				backBtn.startAnimation();
			}
		});

		// The toggles are set from stored values only after their listeners are attached;
		// setToSelect changes the state directly and does not go through the click handlers, so
		// nothing is replayed to the native layer here.
		if (dba.isSoundOn()) {
			soundBtn.setToSelect();
		}

		// In the main menu there is no current save slot to read, so auto-routing is forced
		// unselected and cannot be focused or clicked.
		if (isInMain) {
			autoRoutingBtn.setClickable(false);
			autoRoutingBtn.setFocusable(false);
			autoRoutingBtn.setToUnSelect();
		} else {
			int slot = NdkUiEventManager.getCurrentSaveSlotIndex();

			if (dba.isAutoRoutingOn(slot)) {
				autoRoutingBtn.setToSelect();
			}
		}

		if (NdkUiEventManager.getVibration() > 0) {
			vibBtn.setToSelect();
		}
	}

	/**
	 * Children are measured normally, then the panel's own size is fixed to the pixel size of the
	 * background bitmap, whatever size the parent offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.setMeasuredDimension(
				BmpUtil.getBmpWidth(getResources(), R.drawable.store_bg),
				BmpUtil.getBmpHeight(getResources(), R.drawable.store_bg));
	}

	/**
	 * Adds one row to the option list: a label image and the control, both vertically centred,
	 * with 5dp above and below the row.
	 */
	private void addOptionViews(Context context, ChLinearLayout optionLayout,
			int titleResId, View view) {
		ChLinearLayout ll = new ChLinearLayout(context);
		ChImageView iv = new ChImageView(context);
		iv.setImageResource(titleResId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		ll.addView(iv, lp);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		ll.addView(view, lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.topMargin = lp2.bottomMargin = (int) (DI.density * 5f);
		lp2.gravity = Gravity.CENTER;
		optionLayout.addView(ll, lp2);
	}

	/**
	 * Popup for the pad layout: the customizing view fills the popup, and a panel in the top-left
	 * corner holds a transparency slider plus reset and exit buttons. It owns the slider's thumb
	 * bitmap and frees it in releaseRsources.
	 */
	private class DpadCutomizingLayout extends ChRelativeLayout {
		private final DpadCustomizingView customizingView;
		private final Bitmap thumbBmp;
		private final BitmapDrawable thumbDrawable;

		public DpadCutomizingLayout(Context context) {
			super(context);

			final Dpad dpad = new Dpad(context, DI, null);
			customizingView = dpad.getDpadCustomizingView();
			// Added before the control panel, so in this RelativeLayout the panel is drawn on top
			// of the pad being edited.
			addView(customizingView);

			ChLinearLayout lLayout = new ChLinearLayout(context);
			lLayout.setOrientation(LinearLayout.VERTICAL);

			thumbBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.dpad_thumb);
			thumbDrawable = new BitmapDrawable(getResources(), thumbBmp);

			final SeekBar alphaSeekBar = new SeekBar(context);
			alphaSeekBar.setMax(10);
			// Alpha and slider steps are linked by step*25+5, giving 5..255 over steps 0..10.
			// Going back uses integer division: a stored alpha of 130 gives step 5, and 5*25+5
			// rebuilds 130; alpha 255 gives step 10.
			alphaSeekBar.setProgress(customizingView.getButtonsAlpha() / 25);
			alphaSeekBar.setThumb(thumbDrawable);
			alphaSeekBar.setThumbOffset((int) (DI.density * 3f));

			// A drawable that draws nothing, so no track is shown and only the thumb appears, over
			// the dpad_seekbar_bg background of the surrounding layout.
			final Drawable emptyDrawable = new Drawable() {

				@Override
				public void setColorFilter(ColorFilter cf) {
				}

				@Override
				public void setAlpha(int alpha) {
				}

				@Override
				public int getOpacity() {
					return PixelFormat.TRANSPARENT;
				}

				@Override
				public void draw(Canvas canvas) {
				}
			};

			alphaSeekBar.setProgressDrawable(emptyDrawable);
			alphaSeekBar
					.setPadding((int) (DI.density * 17f),
							(int) (DI.density * 2f),
							(int) (DI.density * 27f), 0);

			ChLinearLayout ll = new ChLinearLayout(context);
			ll.setBackgroundResource(R.drawable.dpad_seekbar_bg);
			ll.addView(alphaSeekBar, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			lLayout.addView(ll, new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			ChLinearLayout btnsLayout = new ChLinearLayout(context);
			btnsLayout.setGravity(Gravity.RIGHT);
			btnsLayout.setBackgroundResource(R.drawable.dpad_menu_bg);
			final ChImageButton resetBtn = new ChImageButton(context,
					R.drawable.dpad_resetup_btn, R.drawable.dpad_resetdown_btn);
			final ChImageButton exitBtn = new ChImageButton(context,
					R.drawable.dpad_exitdup_btn, R.drawable.dpad_exitdown_btn);
			btnsLayout.addView(resetBtn, new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			btnsLayout.addView(exitBtn, new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			lLayout.addView(btnsLayout);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.leftMargin = rlp.topMargin = (int) (DI.density * 20f);
			addView(lLayout, rlp);

			alphaSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// The pad preview updates live as the slider moves, with the same
							// step*25+5 mapping used when saving.
							customizingView.setButtonsAlpha((progress * 25) + 5);
						}
					});

			resetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the button positions are reset; the transparency slider keeps its
					// value.
					customizingView.resetPositions();
				}
			});

			exitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Positions and alpha reach the database only on exit, and then the popup
					// closes.
					DBAdapter dba = DBAdapter.getInstance();
					dba.setDirPosition(customizingView.getDirPosition());
					dba.setFirePosition(customizingView.getFirePosition());
					dba.setSlotPosition(customizingView.getSlotPositions());
					dba.setAlpha((alphaSeekBar.getProgress() * 25) + 5);
					ChViewGen.closePopUpView();
				}
			});
		}

		@Override
		public void releaseRsources() {
			super.releaseRsources();

			if (thumbDrawable != null) {
				thumbDrawable.setCallback(null);
			}

			if (thumbBmp != null && !thumbBmp.isRecycled()) {
				thumbBmp.recycle();
			}
		}
	}

	/**
	 * Game-speed slider drawn with two bitmaps it decodes itself, one for the track and one for
	 * the arrow thumb. Its fields are initialised after the SeekBar constructor has run but before
	 * this constructor's body, so the drawables exist when they are installed.
	 */
	private class GameSpeedSeekBar extends SeekBar implements IChView {
		private Bitmap progressBmp = BitmapFactory.decodeResource(
				getResources(), R.drawable.gamespeed_seekbar_bg);
		private BitmapDrawable progressDrawable = new BitmapDrawable(
				getResources(), progressBmp);
		private Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.gamespeed_seekbar_arrow);
		private BitmapDrawable thumbDrawable = new BitmapDrawable(
				getResources(), thumbBmp);

		public GameSpeedSeekBar(Context context) {
			super(context);

			setProgressDrawable(progressDrawable);
			setThumb(thumbDrawable);
			setThumbOffset((int) (DI.density * 5f));
		}

		/**
		 * As with the outer panel, the slider's measured size is fixed to the track bitmap's pixel
		 * size.
		 */
		@Override
		protected synchronized void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			super.setMeasuredDimension(
					BmpUtil.getBmpWidth(getResources(),
							R.drawable.gamespeed_seekbar_bg),
					BmpUtil.getBmpHeight(getResources(),
							R.drawable.gamespeed_seekbar_bg));
		}

		/**
		 * Detaches each drawable and then recycles its bitmap; after this a recycled bitmap cannot
		 * be drawn, so the slider must not be shown again.
		 */
		@Override
		public void releaseRsources() {

			if (progressDrawable != null) {
				progressDrawable.setCallback(null);
			}

			if (progressBmp != null && !progressBmp.isRecycled()) {
				progressBmp.recycle();
			}

			if (thumbDrawable != null) {
				thumbDrawable.setCallback(null);
			}

			if (thumbBmp != null && !thumbBmp.isRecycled()) {
				thumbBmp.recycle();
			}
		}
	}
}
