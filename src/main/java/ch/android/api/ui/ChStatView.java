/*
 * Builds a three-row grid that shows a hero's six combat stats as label/value pairs, two pairs per
 * row. init stores a base status, and update then writes a given status into the value fields.
 * Each value is colored by comparing it against the base: red when the new value is lower, cyan
 * when it is higher, and the label color when it is equal. update does nothing until
 * init(HeroStatus) has set a base.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.android.api.util.Consts;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.data.HeroStatus;

public class ChStatView extends ChLinearLayout {
	private final TextView ATK;
	private final TextView ATR;
	private final TextView SATK;
	private final TextView AGI;
	private final TextView DEF;
	private final TextView CRT;
	
	private HeroStatus m_baseHeroStatus;

	public ChStatView(Context context, HeroStatus _heroStat, float _density) {
		super(context);
		super.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout ll1 = new LinearLayout(context);
		ll1.setOrientation(LinearLayout.HORIZONTAL);
		ll1.addView(createNameTxtView("ATK", _density), createLp());
		ATK = createAbilityView(_density);
		ll1.addView(ATK, createLp());
		ll1.addView(createNameTxtView("ATR", _density), createLp());
		ATR = createAbilityView(_density);
		ll1.addView(ATR, createLp());
		super.addView(ll1, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout ll2 = new LinearLayout(context);
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		ll2.addView(createNameTxtView("S.ATK", _density), createLp());
		SATK = createAbilityView(_density);
		ll2.addView(SATK, createLp());
		ll2.addView(createNameTxtView("AGI", _density), createLp());
		AGI = createAbilityView(_density);
		ll2.addView(AGI, createLp());
		super.addView(ll2, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout ll3 = new LinearLayout(context);
		ll3.setOrientation(LinearLayout.HORIZONTAL);
		ll3.addView(createNameTxtView("DEF", _density), createLp());
		DEF = createAbilityView(_density);
		ll3.addView(DEF, createLp());
		ll3.addView(createNameTxtView("CRT", _density), createLp());
		CRT = createAbilityView(_density);
		ll3.addView(CRT, createLp());
		super.addView(ll3, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Sets the status that later calls to update compare against, and shows it, so every value
	 * starts in the neutral color.
	 */
	public void init(HeroStatus _heroStatus) {
		m_baseHeroStatus = _heroStatus;
		update(m_baseHeroStatus);
	}

	/**
	 * Re-shows the stored base status, which resets every value to the neutral color. It does
	 * nothing if no base has been set.
	 */
	public void init() {
		update(m_baseHeroStatus);
	}
	
	public void update(final HeroStatus _heroStat) {
		if(null != m_baseHeroStatus) {
			// For range stats only the minimum is compared to pick the color. A base min ATK of 10
			// against a new min of 12 gives 10 > 12 false, so the value turns cyan.
			ATK.setText(new StringBuilder().append(_heroStat.getMinAtk()).append(" ~ ").append(_heroStat.getMaxAtk()).toString());
			updateTextColor(ATK, m_baseHeroStatus.getMinAtk(), _heroStat.getMinAtk());
			ATR.setText(String.valueOf(_heroStat.getAtr()));
			updateTextColor(ATR, m_baseHeroStatus.getAtr(), _heroStat.getAtr());
			SATK.setText(new StringBuilder().append(_heroStat.getMinSatk()).append(" ~ ").append(_heroStat.getMaxSatk()).toString());
			updateTextColor(SATK, m_baseHeroStatus.getMinSatk(), _heroStat.getMinSatk());
			AGI.setText(new StringBuilder().append(String.valueOf(_heroStat.getAgi())).append("%").toString());
			updateTextColor(AGI, m_baseHeroStatus.getAgi(), _heroStat.getAgi());
			DEF.setText(String.valueOf(_heroStat.getDef()));
			updateTextColor(DEF, m_baseHeroStatus.getDef(), _heroStat.getDef());
			CRT.setText(new StringBuilder().append(_heroStat.getCrt()).append("%").toString());
			updateTextColor(CRT, m_baseHeroStatus.getCrt(), _heroStat.getCrt());
		}
	}
	
	/**
	 * _compare1 is the base value and _compare2 the shown value. A drop gives red, a rise gives
	 * cyan, and no change gives the same color as the labels.
	 */
	private void updateTextColor(TextView _view, int _compare1, int _compare2) {
		if(_compare1 != _compare2) {
			if (Consts.DEBUG) {
				Log.d("KD", "chanage min/maxATK");
			}
			_view.setTextColor(_compare1>_compare2?Color.RED:Color.CYAN);				
		} else {
			_view.setTextColor(-3887746);				
		}
	}
	
	private LinearLayout.LayoutParams createLp() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every label and value cell gets weight 1, so the four cells of a row share its width by
		// equal weight.
		lp.weight = 1;
		return lp;
	}

	private TextView createNameTxtView(String _txt, float _density) {
		TextView txtView = new TextView(super.getContext());
		txtView.setTypeface(TextPaints.TYPE_FACE_BOLD);
		txtView.setTextSize(TextPaints.getSmallSize());
		txtView.setTextColor(-3887746);
		txtView.setText(_txt);
		txtView.setGravity(Gravity.LEFT);
		// Padding is 4 dp converted to pixels. At density 1.5 this gives 6 px, applied on the left
		// for labels and on the right for the right-aligned values.
		int padding = (int) (4 * _density); 
		txtView.setPadding(padding, 0, 0, 0);
		return txtView;
	}

	private TextView createAbilityView(float _density) {
		TextView txtView = new TextView(super.getContext());
		txtView.setTypeface(TextPaints.TYPE_FACE_BOLD);
		txtView.setTextSize(TextPaints.calDensityFontSize(8));
		txtView.setTextColor(-223392);
		txtView.setGravity(Gravity.RIGHT);
		int padding = (int) (4 * _density); 
		txtView.setPadding(0, 0, padding, 0);
		txtView.setSingleLine(true);
		return txtView;
	}
}
