/*
 * Builds the game's title screen and main menu as one relative layout. In title mode the
 * constructor shows only a centred logo on white. endLogo later swaps the logo image, then builds
 * the title background, removes the logo and adds a tap prompt that brings up the four-button
 * menu. In the other mode the constructor builds the background and menu at once. A menu button
 * hides the menu and its banner, shows a progress dialog and, 100 ms later, pops up a slot list,
 * the options screen or the help screen, whose back actions show the menu again. Menu clicks are
 * only handled when ChViewGen.getEventLayerLevel() equals the menu's stored layerLevel.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.network.ChBanner;
import ch.android.api.ui.ChBackAnimationButton;
import ch.android.api.ui.ChImageButton;
import ch.android.api.ui.ChImageView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.android.api.util.TimePrinter;
import ch.android.lib.openfeint.ChOpenFeint;
import ch.kingdoms.android.db.DBAdapter;
import ch.kingdoms.ndk.NdkSoundManager;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.SaveSlotInfo;

import com.openfeint.api.R;

public class MainMenuUi extends ChRelativeLayout{
	/**
	 * Created on the constructing thread and shared by the banner, the button animations and the
	 * delayed menu actions.
	 */
	private final Handler handler;
	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	/**
	 * Read once at construction, so every slot list opened later shows these values rather than
	 * re-reading them.
	 */
	private final SaveSlotInfo[] slotInfos;
	/**
	 * Null outside title mode; the null checks in endLogo depend on this.
	 */
	private final ChImageView logoView;
	/**
	 * Set as the constructor's last step; endLogo turns the time elapsed since then into its
	 * delays.
	 */
	private final long startTime;
	
	/**
	 * At most one banner is kept: every place that creates one first removes and clears the old
	 * one.
	 */
	private ChBanner banner;
	
	private ChBackAnimationButton touchMeView;
	/**
	 * Stays null until setToMainMenu runs, and updateLayerLevel dereferences it, so setToMainMenu
	 * must come first.
	 */
	private Menu mainMenu;
	
	/**
	 * When isTitle is false the menu's layerLevel is one above the current event layer level.
	 * After a tap on the title prompt it is set to the current level instead.
	 */
	public MainMenuUi(final Activity activity, final DisplayInfo di, boolean isTitle){
		super(activity.getApplicationContext());
		handler = new Handler();
		ACTIVITY = activity;
		DI = di;
		this.slotInfos = NdkUiEventManager.getSaveSlotInfos();
		super.setBackgroundColor(Color.WHITE);
		
		if(isTitle){
			this.logoView = ChViewGen.createImageView(activity, R.drawable.logo_ch);
			this.logoView.setBackgroundColor(Color.WHITE);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(CENTER_IN_PARENT);
			addView(logoView, rlp);
		}else{
			this.logoView = null;
			settingMain();
			setToMainMenu(false);
			updateLayerLevel(ChViewGen.getEventLayerLevel()+1);
		}
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Example: if called 2000 ms after construction, logo_rank shows after about 1000 ms and the
	 * main screen replaces the logo after about 2000 ms. Both delays are computed when the outer
	 * runnable runs, not when endLogo is called.
	 */
	public void endLogo(){
		// This local Handler shadows the field and binds to the calling thread's Looper, so
		// endLogo must run on a thread that has one.
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(logoView != null)
					logoView.setImageResource(R.drawable.logo_ch);
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(logoView != null)
							logoView.setImageResource(R.drawable.logo_rank);
						
					}
				}, (int)(System.currentTimeMillis()-startTime)/2);
						
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						settingMain();
						if(logoView != null)
							removeView(logoView);
						// Runs after settingMain so the tap prompt is added on top of the title
						// background.
						setToTitle();
					}
				}, (int)(System.currentTimeMillis()-startTime));
			}
		});
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 메인화면을 설정해준다
	 */
	private void settingMain(){
		super.setBackgroundResource(R.drawable.title_back);
		
		ChImageView titleView = ChViewGen.createImageView(ACTIVITY, R.drawable.title_kingdoms);
		ChImageView leftChView = ChViewGen.createImageView(ACTIVITY, R.drawable.title_left_ch);
		ChImageView rightChView = ChViewGen.createImageView(ACTIVITY, R.drawable.title_right_ch);
		
		RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp0.addRule(ALIGN_PARENT_TOP);
		rlp0.addRule(CENTER_HORIZONTAL);
		addView(titleView, rlp0);
		
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(ALIGN_PARENT_BOTTOM);
		rlp1.addRule(ALIGN_PARENT_LEFT);
		addView(leftChView, rlp1);
		
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp2.addRule(ALIGN_PARENT_BOTTOM);
		rlp2.addRule(ALIGN_PARENT_RIGHT);
		addView(rightChView, rlp2);
		
		// Stays "unknown" if the package lookup throws NameNotFoundException.
		String versionName = "unknown";
		try {
			PackageInfo pInfo = ACTIVITY.getPackageManager().getPackageInfo(ACTIVITY.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ChTextView versionNameView = new ChTextView(ACTIVITY.getApplicationContext());
		versionNameView.setText("Ver. " + versionName);
		versionNameView.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp3.addRule(ALIGN_PARENT_BOTTOM);
		rlp3.addRule(ALIGN_PARENT_RIGHT);
		// Margins are dp scaled by density and truncated; at density 1.5, 5 dp becomes 7 px.
		rlp3.rightMargin = (int)(DI.density*5);
		addView(versionNameView, rlp3);

		// The facebook view is placed with an ABOVE rule that refers to this id, so the id must be
		// set on openfeintView.
		final int ID_OPENFEINT = 111111;
		final ChImageView openfeintView = new ChImageView(ACTIVITY.getApplicationContext());
		openfeintView.setImageResource(R.drawable.openfeint);
		openfeintView.setId(ID_OPENFEINT);
		final ChImageView facebookView = new ChImageView(ACTIVITY.getApplicationContext());
		facebookView.setImageResource(R.drawable.facebook);
		
		RelativeLayout.LayoutParams rlp11 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp11.addRule(ALIGN_PARENT_BOTTOM);
		rlp11.addRule(ALIGN_PARENT_LEFT);
		rlp11.leftMargin = (int)(DI.density*5);
		rlp11.bottomMargin = (int)(DI.density*5);
		addView(openfeintView, rlp11);
		
		RelativeLayout.LayoutParams rlp21 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp21.addRule(ABOVE, ID_OPENFEINT);
		rlp21.addRule(ALIGN_PARENT_LEFT);
		rlp21.leftMargin = (int)(DI.density*5);
		rlp21.bottomMargin = (int)(DI.density*5);
		addView(facebookView, rlp21);
		
		openfeintView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChOpenFeint.openDashboard();
				
			}
		});
		
		facebookView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://m.facebook.com/pages/sample-studio/100000000000000"));
				ACTIVITY.startActivity(intent);
			}
		});
		
		// Drops any banner from an earlier call before popping up a new one.
		if(banner != null){
			banner.removeView();
			banner = null;
		}
		banner = new ChBanner(ACTIVITY, handler, DBAdapter.getInstance());
		banner.popUp();
	}
	
	/**
	 * 타이틀 창을 설정한다.
	 */
	private void setToTitle(){
		touchMeView = new ChBackAnimationButton(ACTIVITY.getApplicationContext(), R.drawable.touchme, R.drawable.touchme_blank);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_PARENT_TOP);
		rlp.addRule(CENTER_HORIZONTAL);
		rlp.topMargin = DI.heightPixels*2/3;
		addView(touchMeView, rlp);
		
		touchMeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setToMainMenu creates mainMenu before updateLayerLevel writes to it, so this
				// order matters.
				setToMainMenu(true);
				updateLayerLevel(ChViewGen.getEventLayerLevel());
				removeView(touchMeView);
			}
		});
		
		// Posted so the animation starts in a later message, after the button has been added to
		// the layout.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				touchMeView.startAnimation();
			}
		});
		
		// The stored sound setting is applied each time the title is shown; title music plays only
		// when sound is on.
		DBAdapter dba = DBAdapter.getInstance();
		if(dba.isSoundOn()){
			NdkUiEventManager.setSoundOn(true);
			NdkUiEventManager.playTitleBgSound();
		}else{
			NdkUiEventManager.setSoundOn(false);
		}
	}
	
	/**
	 * 메인 메뉴를 설정해준다.
	 */
	public void setToMainMenu(boolean withAnimation){
		mainMenu = new Menu(ACTIVITY.getApplicationContext());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_PARENT_TOP);
		rlp.addRule(CENTER_HORIZONTAL);
		rlp.topMargin = (int)(DI.heightPixels - DI.density*175);
		addView(mainMenu, rlp);
	}
	
	/**
	 * Sets the event layer level that Menu.onClick must match before it reacts.
	 */
	private void updateLayerLevel(int layerLevel){
		mainMenu.layerLevel = layerLevel;
	}
	
	/**
	 * Serves as the click listener of its own four buttons and tells them apart by view id.
	 */
	private class Menu extends ChLinearLayout implements OnClickListener{
		private int layerLevel;
		private final int ID_NEWGAME_BTN = 100, ID_CONTINUE_BTN = 101, ID_OPTION_BTN = 102, ID_HELP_BTN = 103;
		
		public Menu(Context context){
			super(context);
			super.setOrientation(LinearLayout.VERTICAL);
			super.setBackgroundResource(R.drawable.main_menu_bg);
			
			ChImageButton newGameBtn = new ChImageButton(context, R.drawable.newgame_txt, R.drawable.newgame_txt_down);
			newGameBtn.setId(ID_NEWGAME_BTN);
			ChImageButton continueGameBtn = new ChImageButton(context, R.drawable.continue_txt, R.drawable.continue_txt_down);
			continueGameBtn.setId(ID_CONTINUE_BTN);
			ChImageButton optionBtn = new ChImageButton(context, R.drawable.option_txt, R.drawable.option_txt_down);
			optionBtn.setId(ID_OPTION_BTN);
			ChImageButton helpBtn = new ChImageButton(context, R.drawable.help_txt, R.drawable.help_txt_down);
			helpBtn.setId(ID_HELP_BTN);
			
			// Each button gets weight 1, FILL_PARENT height and a 23 dp top margin, so the four
			// share the menu's height equally.
			View[] views = new View[]{newGameBtn, continueGameBtn, optionBtn, helpBtn};
			for(View view : views){
				view.setOnClickListener(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				lp.topMargin = (int)(DI.density*23);
				lp.weight = 1.0f;
				lp.gravity = Gravity.CENTER;
				addView(view, lp);
			}
			
		}
		
		/**
		 * Overloads View.setVisibility. Showing the menu pops up a new banner; hiding it removes
		 * the current one.
		 */
		private void setVisibility(boolean isVisible){
			if(isVisible){
				super.setVisibility(VISIBLE);
				
				if(banner != null){
					banner.removeView();
					banner = null;
				}
				banner = new ChBanner(ACTIVITY, handler, DBAdapter.getInstance());
				banner.popUp();
			}else{
				super.setVisibility(INVISIBLE);
				
				if(banner != null){
					banner.removeView();
					banner = null;
				}
			}
		}
		
		@Override
		public void onClick(final View v) {
			// Hiding the menu at once makes a second tap fail the visibility check until a popup's
			// back action shows the menu again.
			if(ChViewGen.getEventLayerLevel() == layerLevel && super.getVisibility() == VISIBLE){
				setVisibility(false);
				if(banner != null){
					banner.removeView();
					banner = null;
				}
				// The dialog is dismissed at the end of the delayed runnable in every branch, the
				// default one included.
				final ProgressDialog pd = ProgressDialog.show(ACTIVITY, "", ACTIVITY.getString(R.string.load_data));
				// The id is copied into a final local so the delayed runnable can use it after
				// onClick returns.
				final int id = v.getId();
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						switch(id){
						case ID_NEWGAME_BTN:
							
							// This listener gets clicks from every slot view and from the back
							// button, through SlotListView.setOnClickListener.
							final SlotListView newSlotview = new SlotListView(ACTIVITY.getApplicationContext(), R.drawable.newgame_txt);
							ChViewGen.popUp(ACTIVITY, newSlotview);
							
							newSlotview.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// React only while the slot list is the topmost event layer.
									if(ChViewGen.getEventLayerLevel() == layerLevel+1){
										switch (v.getId()) {
										// 10052 is the back button's id, set in SlotListView; it
										// closes the list and shows the menu again.
										case 10052:
											ChViewGen.closePopUpView();
											setVisibility(true);
											break;
										default:
											// Slot views use their slot index as their id, so the
											// id selects the save slot directly.
											final int index = v.getId();
											// A filled slot asks for a yes/no answer first. Id
											// 10050 counts as yes and starts the new game; any
											// other id closes only the question. An empty slot
											// starts the new game at once.
											if (newSlotview.isExist(index)) {
												ChViewGen.popUpConfirmYesNoView(ACTIVITY, NdkTextLoader.getGameMenuTxt(6), new OnClickListener() {
															
															@Override
															public void onClick(View v) {
																if (v.getId() == 10050) {
																	ChViewGen.closePopUpView();
																	NdkUiEventManager.startNewGame(index);
																	ChViewGen.closeAllPopUpViews();
																} else {
																	ChViewGen.closePopUpView();
																}
															}
														});
											} else {
												NdkUiEventManager.startNewGame(index);
												ChViewGen.closeAllPopUpViews();
											}
											break;
										}
									}
								}
							});
							break;
						case ID_CONTINUE_BTN:
							final SlotListView loadSlotview = new SlotListView(ACTIVITY.getApplicationContext(), R.drawable.continue_txt);
							ChViewGen.popUp(ACTIVITY, loadSlotview);
							
							loadSlotview.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// React only while the slot list is the topmost event layer.
									if(ChViewGen.getEventLayerLevel() == layerLevel+1){
										switch (v.getId()) {
										case 10052:
											ChViewGen.closePopUpView();
											setVisibility(true);
											break;
										default:
											final int index = v.getId();
											// Reversed check: an empty slot offers a confirmed new
											// game in that slot, while a filled slot is loaded at
											// once.
											if (!loadSlotview.isExist(index)) {
												ChViewGen.popUpConfirmYesNoView(ACTIVITY, NdkTextLoader.getGameMenuTxt(7), new OnClickListener() {
															
															@Override
															public void onClick(View v) {
																if (v.getId() == 10050) {
																	ChViewGen.closePopUpView();
																	NdkUiEventManager.startNewGame(index);
																	ChViewGen.closeAllPopUpViews();
																} else {
																	ChViewGen.closePopUpView();
																}
															}
														});
												
											} else {
												NdkUiEventManager.startLoadGame(index);
												ChViewGen.closeAllPopUpViews();
											}
											break;
										}
									}
								}
							});
							break;
						case ID_OPTION_BTN:
							// Closing the options screen shows the menu again and restarts sound
							// if the stored setting has it on.
							final OptionUi optionUi = new OptionUi(ACTIVITY, DI, R.drawable.option_txt, true, new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Menu.this.setVisibility(true);
									ChViewGen.closePopUpView();
									
									DBAdapter dba = DBAdapter.getInstance();
									if(dba.isSoundOn()){
										NdkSoundManager.stratSound();
									}
								}
							});
							
							ChViewGen.popUp(ACTIVITY, optionUi);
							break;
							
						case ID_HELP_BTN:
							final HelpUi helpUi = new HelpUi(ACTIVITY, DI);
							ChViewGen.popUp(ACTIVITY, helpUi);
							
							helpUi.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Only the back id 10052 brings the menu back; other clicks
									// from the help screen are ignored here.
									if(v.getId() == 10052){
										Menu.this.setVisibility(true);
										ChViewGen.closePopUpView();
									}
								}
							});
							break;
							
						default:
							break;
						}
						pd.dismiss();
					}
				}, 100);
			}
		}
		
		 
	}
	
	/**
	 * A popup panel drawn on the store_bg image, with the given title image top left, a back
	 * button top right and a row of save slot buttons.
	 */
	private class SlotListView extends ChRelativeLayout{
		/**
		 * slotInfos must have exactly SLOT_SIZE entries: more would overflow slotViews, and fewer
		 * would leave null entries that setOnClickListener dereferences.
		 */
		private final int SLOT_SIZE = 4;
		private final ChBackAnimationButton backBtn;
		private final SlotView[] slotViews;
		
		public SlotListView(Context context, int titleResId){
			super(context);
			super.setBackgroundResource(R.drawable.store_bg);
			
			ChImageView titleView 		= ChViewGen.createImageView(ACTIVITY, titleResId);
			this.backBtn 				= new ChBackAnimationButton(context);
			
			this.backBtn.setId(10052);
			
			RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			addView(titleView, rlp0);
			
			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(backBtn, rlp1);
			
			ChLinearLayout lLayout = new ChLinearLayout(context);
			
			this.slotViews = new SlotView[SLOT_SIZE];
			
			for(int i = 0 ; i < slotInfos.length ; i++){
				slotViews[i] = new SlotView(context, R.drawable.saveslot_up, R.drawable.saveslot_down, slotInfos[i]);
				// The slot index becomes the view id, which the click handlers and isExist take as
				// the index.
				slotViews[i].setId(i);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lp.weight = 1.0f;
				lp.topMargin = (int)(DI.density*32);
				lp.leftMargin = lp.rightMargin = (int)(DI.density*5);
				lLayout.addView(slotViews[i], lp);
				
			}
			
			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(lLayout, rlp2);
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					backBtn.startAnimation();
				}
			});
		}
		
		/**
		 * Reads the shared slotInfos array; index must lie between 0 and slotInfos.length - 1.
		 */
		public boolean isExist(int index){
			return slotInfos[index].exist;
		}
		
		@Override
		protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Overrides the measured size with the store_bg bitmap size, after super.onMeasure has
			// measured the children.
			super.setMeasuredDimension(BmpUtil.getBmpWidth(getResources(), R.drawable.store_bg), 
									   BmpUtil.getBmpHeight(getResources(), R.drawable.store_bg));

		}
		
		@Override
		public void setOnClickListener(OnClickListener l) {
			for(int i = 0 ; i < slotViews.length ; i++){
				slotViews[i].setOnClickListener(l);
			}
			backBtn.setOnClickListener(l);
		}
		
		private class SlotView extends ChImageButton{
			private boolean isExist;
			
			private Bitmap classBmp;
			private int TEXT_X, CLASS_BMP_H, CLASS_BMP_X;
			private String time, date, score, classLv;
			private Paint textPaint;
			
			/**
			 * An empty slot shows the empty-slot image and leaves textPaint null, which makes
			 * onDraw skip all extra drawing.
			 */
			public SlotView(Context context, int _upDrawable, int _downDrawable, SaveSlotInfo slotInfo) {
				super(context, _upDrawable, _downDrawable);
				this.isExist = slotInfo.exist;
				
				if(!isExist){
					this.classBmp = null;
					this.TEXT_X = 0;
					this.CLASS_BMP_H = 0;
					this.CLASS_BMP_X = 0;
					this.time = null;
					this.date = null;
					this.score = null;
					this.classLv = null;
					this.textPaint = null;
					setImageResource(R.drawable.save_slot_empty_txt);
				}else{
					if(classBmp != null && !classBmp.isRecycled()){
						classBmp.recycle();
					}
					// An unknown class type yields a null bitmap. The level text then still starts
					// below a gap the height of the archer image, so the text lines keep the same
					// positions.
					this.classBmp = getClassBmp(slotInfo.classType);
					int bgW = BmpUtil.getBmpWidth(getResources(), f_upDrawable);
					if(classBmp != null){
						this.CLASS_BMP_H = classBmp.getHeight();
						// Centres the class image: a background 200 px wide and a bitmap 120 px
						// wide give an x of 40.
						this.CLASS_BMP_X = (bgW - classBmp.getWidth())/2;
					}else{
						this.CLASS_BMP_H = BmpUtil.getBmpHeight(getResources(), R.drawable.class_archer_txt);
						this.CLASS_BMP_X = 0;
					}
					
					// Text is drawn from the horizontal midpoint; its alignment comes from the
					// paint returned by TextPaints.getDefault().
					this.TEXT_X = bgW/2;
					
					this.classLv = "Lv. "+(int)slotInfo.classLv;
					this.score = String.valueOf(slotInfo.score);
					this.date = TimePrinter.toDateString(slotInfo.year, slotInfo.month, slotInfo.day);
					this.time = TimePrinter.toTimeString(slotInfo.hour, slotInfo.min);
					
					this.textPaint = TextPaints.getDefault();
					this.textPaint.setColor(Color.WHITE);
				}
			}
		
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				if(textPaint != null){
					// Example: at density 1.5, y starts at 15. After a 30 px class image the level
					// line sits at 15 + 30 + 15 = 60. With a text size of 20, each later line is
					// 40 px lower: 100, 140, 180, 220.
					int y = (int)(DI.density * 10);
					
					if(isExist){
						if(classBmp != null && !classBmp.isRecycled())
							canvas.drawBitmap(classBmp, CLASS_BMP_X, y, null);
					}
					y += CLASS_BMP_H + y;
					canvas.drawText(classLv, TEXT_X, y, textPaint);
					y += (int)textPaint.getTextSize()*2;
					// The paint keeps its colour between draws, so it is set back to white after
					// the cyan label; otherwise the next frame's level text would come out cyan.
					textPaint.setColor(Color.CYAN);
					canvas.drawText("SCORE", TEXT_X, y, textPaint);
					y += (int)textPaint.getTextSize()*2;
					textPaint.setColor(Color.WHITE);
					canvas.drawText(score, TEXT_X, y, textPaint);
					y += (int)textPaint.getTextSize()*2;
					canvas.drawText(date, TEXT_X, y, textPaint);
					y += (int)textPaint.getTextSize()*2;
					canvas.drawText(time, TEXT_X, y, textPaint);

				}
			}
			
			/**
			 * Decodes a new bitmap for class types 0 to 3 and returns null for any other value;
			 * the caller owns the result and recycles it in releaseRsources.
			 */
			private Bitmap getClassBmp(int classType){
				Resources res = getResources();
				Bitmap bitmap;
				switch(classType){
				case 0:
					bitmap = BitmapFactory.decodeResource(res, R.drawable.class_knight_txt);
					break;
				case 1:
					bitmap = BitmapFactory.decodeResource(res, R.drawable.class_warrior_txt);
					break;
				case 2:
					bitmap = BitmapFactory.decodeResource(res, R.drawable.class_archer_txt);
					break;
				case 3:
					bitmap = BitmapFactory.decodeResource(res, R.drawable.class_wizard_txt);
					break;
				default:
					bitmap = null;
					break;
				}
				return bitmap;
			}

			@Override
			public void releaseRsources() {
				super.releaseRsources();
				
				if(classBmp != null && !classBmp.isRecycled()){
					classBmp.recycle();
				}
			}
		}
	}
}
