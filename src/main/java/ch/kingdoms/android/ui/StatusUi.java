/*
 * Builds and drives a screen where the player spends stat points on a hero. The constructor copies
 * the given HeroStatus into newestDat, so originalDat stays as the baseline. The stat buttons
 * raise values on the copy, and each change is passed to NdkUiEventManager.callNativeCalHeroInfo.
 * StatusView lays out a portrait, the status info, the stat-point text and four stat buttons, and
 * all button clicks come back to this class's onClick. When checkConfirm finds the copy differs
 * from the baseline, a yes/no popup opens. Its answer sends either the copy or the baseline to
 * native code.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChStatButton;
import ch.android.api.ui.ChStatView;
import ch.android.api.ui.ChStatusInfoView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.ui.ICheckConfirmObject;
import ch.android.api.ui.ICheckConfrm;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.Consts;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;

import com.openfeint.api.R;

public class StatusUi implements View.OnClickListener {
	private final StatusView f_view;
	
	/**
	 * Baseline status as passed in. checkConfirm compares the copy against it, and the discard
	 * answer sends it back to native code.
	 */
	private HeroStatus originalDat;
	/**
	 * Working copy that the stat buttons change. It is replaced only when a non-null status
	 * arrives, so after updateStatus(null) it keeps the previous copy while originalDat is null.
	 */
	private HeroStatus newestDat; 	
	private final Activity f_activity;
	
	private final ICheckConfirmObject f_confirmObject;
	
	/**
	 * Event layer level captured at construction or at the last updateStatus. onClick treats
	 * clicks at this level as stat buttons and clicks one level above as popup answers.
	 */
	private int layerLavel;

	public StatusUi(Activity _activity, DisplayInfo _di, HeroStatus _original,
			ICheckConfirmObject _cco) {
		f_activity = _activity;
		originalDat = _original;
		if(originalDat != null)
			newestDat = originalDat.copy();
		
		f_confirmObject = _cco;
		
		// newestDat must be assigned before this line, because the StatusView constructor reads it
		// for its info and stats views.
		f_view = new StatusView(_activity,_di.density);
		layerLavel = ChViewGen.getEventLayerLevel();
		// Runs only after f_view exists, because updateStat calls into the view.
		updateStat();
	}

	/**
	 * Replaces the baseline and rebuilds the copy, which discards any unsaved stat changes. It
	 * then refreshes the labels and captures the layer level again, so later clicks are matched
	 * against the current level.
	 */
	public void updateStatus(HeroStatus _original) {
		originalDat = _original;
		if(originalDat != null)
			newestDat = originalDat.copy();
	
		updateStat();
		f_view.invalidate();	
		layerLavel = ChViewGen.getEventLayerLevel();
	}	
	
	public ViewGroup getViewGroup() {
		return f_view;
	}

	// Id's For Stat Btns
	private final int ID_STR_BTN = 100;
	private final int ID_VIT_BTN = 101;
	private final int ID_DEX_BTN = 102;
	private final int ID_INT_BTN = 103;	
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		final int layerLevel = ChViewGen.getEventLayerLevel();
		
		// Both statuses are needed: the stat branch changes the copy, and the popup branch may
		// send the baseline.
		if(newestDat == null || originalDat == null)
			return;
		
		// Example: if the screen captured level 0, stat button clicks arrive at level 0, and
		// clicks arriving at level 1 are handled as the answers of the yes/no popup.
		if(layerLevel == layerLavel){
		switch (id) {
		// Each stat branch raises one stat on the copy and passes the copy to native code for
		// recalculation before the labels are refreshed below.
		case ID_STR_BTN:
			newestDat.plusStr();
			NdkUiEventManager.callNativeCalHeroInfo(newestDat);
			break;
		case ID_VIT_BTN:
			newestDat.plusVit();
			NdkUiEventManager.callNativeCalHeroInfo(newestDat);
			break;
		case ID_DEX_BTN:
			newestDat.plushDex();
			NdkUiEventManager.callNativeCalHeroInfo(newestDat);
			break;
		case ID_INT_BTN:
			newestDat.plusInt();
			NdkUiEventManager.callNativeCalHeroInfo(newestDat);
			break;
		}
		// Runs for any id at this level. Once stat points reach zero, this also locks the buttons.
		updateStat();	
		}else if(layerLevel == layerLavel + 1){
			switch (id) {
			case 10050:
				// save
				NdkUiEventManager.callNativeCalHeroInfo(newestDat);
				// pushChecked is called for both answers so the waiting confirm object continues,
				// and then the popup is closed.
				f_confirmObject.pushChecked();
				ChViewGen.closePopUpView();
				break;
			case 10051:
				// discard, restore the original
				NdkUiEventManager.callNativeCalHeroInfo(originalDat);
				f_confirmObject.pushChecked();
				ChViewGen.closePopUpView();
				break;
			}
		}
	}
	
	/**
	 * Opens the yes/no popup with this object as its listener, so both answers come back to
	 * onClick.
	 */
	public void popUpConfirmView(){
		ChViewGen.popUpConfirmYesNoView(f_activity, R.string.confirm_status, this);
	}
	
	private void updateStat() {
		if(newestDat != null){
			f_view.updateStat();
			if (newestDat.getStatPoints() == 0)
				f_view.lockStatBtns();
		}
	}
		
	/**
	 * Ui content view for StatusUi
	 * 
	 */
	public class StatusView extends ChLinearLayout implements ICheckConfrm {
		private final Context f_context;
		private final ChStatusInfoView f_info;
		private final TextView f_statPointsView;
		private final ImageView f_portrait;
		private final ChStatButton f_strBtn;
		private final ChStatButton f_vitBtn;
		private final ChStatButton f_dexBtn;
		private final ChStatButton f_intBtn;
		private final ChStatView f_statsView;

		/**
		 * Ui content view for StatusUi
		 * 
		 * @param _activity
		 *            , the activity
		 * @param _density
		 *            , the display density
		 */
		public StatusView(Activity _activity, final float _density) {
			// The view itself uses the application context; only the portrait and the helper-built
			// layouts receive the activity.
			super(_activity.getApplicationContext());

			super.setOrientation(LinearLayout.HORIZONTAL);

			f_context = _activity.getApplicationContext();
			
			ChLinearLayout innerLayout = new ChLinearLayout(f_context);
			innerLayout
					.setOrientation(LinearLayout.VERTICAL);

			// Portrait
			f_portrait = ChViewGen.createImageView(_activity,
					R.drawable.portrait);

			// Status Info
			f_info = new ChStatusInfoView(f_context, _density, newestDat);
			
			// Stat Points
			f_statPointsView = new TextView(f_context);
			f_statPointsView.setGravity(Gravity.CENTER_HORIZONTAL);
			f_statPointsView.setTextSize(TextPaints.calDensityFontSize(9));
			Typeface fontFace = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			f_statPointsView.setTypeface(fontFace);

			// Stat Buttons
			ChLinearLayout statBtnsLayout = ChViewGen.createLinearLayout(
					_activity, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.HORIZONTAL);

			f_strBtn = new ChStatButton(f_context, R.drawable.stat_enable_btn,
					R.drawable.stat_disable_btn);
			f_strBtn.setId(ID_STR_BTN);

			f_vitBtn = new ChStatButton(f_context, R.drawable.stat_enable_btn,
					R.drawable.stat_disable_btn);
			f_vitBtn.setId(ID_VIT_BTN);

			f_dexBtn = new ChStatButton(f_context, R.drawable.stat_enable_btn,
					R.drawable.stat_disable_btn);
			f_dexBtn.setId(ID_DEX_BTN);

			f_intBtn = new ChStatButton(f_context, R.drawable.stat_enable_btn,
					R.drawable.stat_disable_btn);
			f_intBtn.setId(ID_INT_BTN);

			View[] statBtns = { f_strBtn, f_vitBtn, f_dexBtn, f_intBtn };
			// Outer buttons get an 8 dp edge margin and 4 dp between buttons. At density 1.5, the
			// first button gets left 12 and right 6 px, the middle ones 6 and 6, and the last 6
			// and 12.
			for (int i = 0; i < statBtns.length; i++) {
				statBtns[i].setOnClickListener(StatusUi.this);
				LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == 0) {
					btnParams.leftMargin = (int) (8 * _density);
					btnParams.rightMargin = (int) (4 * _density);
				} else if (i == statBtns.length - 1) {
					btnParams.leftMargin = (int) (4 * _density);
					btnParams.rightMargin = (int) (8 * _density);
				} else {
					btnParams.leftMargin = btnParams.rightMargin = (int) (4 * _density);
				}
				statBtnsLayout.addView(statBtns[i], btnParams);
			}
		
			// Stats View
			f_statsView = new ChStatView(f_context, newestDat, _density);
			f_statsView.setPadding(0, 0, 0, 0);
			
			ChLinearLayout statLayout = ChViewGen.createLinearLayout(_activity,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.VERTICAL);
			statLayout.setBackgroundResource(R.drawable.status_stat);
			LinearLayout.LayoutParams statPointsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			statPointsParams.gravity = Gravity.CENTER_HORIZONTAL;
			statLayout.addView(f_statPointsView, statPointsParams);
			// The button row is as wide as the status_stat background bitmap, so the buttons line
			// up with that background.
			statLayout.addView(statBtnsLayout, new LinearLayout.LayoutParams(BmpUtil.getBmpWidth(getResources(), R.drawable.status_stat), LinearLayout.LayoutParams.WRAP_CONTENT));
			statLayout.addView(f_statsView);
			
			innerLayout.addView(f_info);

			LayoutParams statLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			statLayoutParams.setMargins(0, 0, 0, 0);			
			innerLayout.addView(statLayout, statLayoutParams);

			addView(f_portrait);

			LayoutParams innerParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			innerParams.setMargins(0, (int) (6 * _density), 0, 0);
			addView(innerLayout, innerParams);
			setPadding(0, 0, 0, 0);
		}

		
		@Override
		public void setVisibility(int visibility) {
			super.setVisibility(visibility);
			if(visibility == View.VISIBLE){
				initStat(NdkUiEventManager.callNativeGetHeroInfo());
				StatusUi.this.updateStat();
			}
			invalidate();	
		}
		
		public void lockStatBtns(){
			// Every stat button is switched with setToSelect once no points are left.
			ChStatButton[] bns = {f_strBtn, f_vitBtn, f_dexBtn, f_intBtn};
			for(ChStatButton b : bns)
				b.setToSelect();
		}
		
		/**
		 * Passes a status to the stats view's init; setVisibility uses this with the hero info
		 * from native code.
		 */
		public void initStat(HeroStatus orginal) {
			f_statsView.init(orginal);
		}
		
		/**
		 * Every label comes from newestDat, so this may only run while newestDat is non-null,
		 * which the outer updateStat checks. Each button value adds the base stat and the
		 * equipment bonus; for example, 10 strength plus 3 from equipment shows 13.
		 */
		public void updateStat() {
			Resources res = f_context.getResources();
			
			f_info.setHeroStatus(newestDat);
			f_info.updateHpSpTp();
			f_statPointsView.setText(Html.fromHtml("Stat Point <font color='#ff9500'>"+newestDat.getStatPoints()+"</font>"));

			f_strBtn.setText(res.getString(R.string.str), String.valueOf(newestDat
					.getStr() + newestDat.getStrEquip()));
			f_vitBtn.setText(res.getString(R.string.vit), String.valueOf(newestDat
					.getVit() + newestDat.getVitEquip()));
			f_dexBtn.setText(res.getString(R.string.dex), String.valueOf(newestDat
					.getDex() + newestDat.getDexEquip()));
			f_intBtn.setText(res.getString(R.string.intelligence), String.valueOf(newestDat
					.getInt() + newestDat.getIntEquip()));

			f_statsView.update(newestDat);
		}
		
		@Override
		public boolean checkConfirm() {
			if (originalDat != null && newestDat != null
					&& originalDat.isModified(newestDat)) {
				if (Consts.DEBUG)
					Log.d("KD", "StatusUi.checkConfirm : modified");
				popUpConfirmView();
				return true;
			} else {
				if (Consts.DEBUG)
					Log.d("KD", "StatusUi.checkConfirm : not modified");
				return false;
			}
		}
	}
}
