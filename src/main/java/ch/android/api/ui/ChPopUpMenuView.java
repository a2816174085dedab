/*
 * Builds a fixed-size menu panel from a background image. The panel holds an optional title at
 * top-left, caller-supplied views in one column or split into two side-by-side columns, and a
 * close button near the right edge. Each view's vertical spacing and the close button's position
 * come from the background bitmap's size, and onMeasure pins the panel to that same size. The
 * close button is attached only once a click listener exists, either from a constructor or from a
 * later setOnClickListener call.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;

import com.openfeint.api.R;

public class ChPopUpMenuView extends ChRelativeLayout {
	private final ChImageButton		closeBtn;
	/**
	 * DI is kept for setOnClickListener, which needs the density to place a close button added
	 * late.
	 */
	private final DisplayInfo		DI;
	private final int				BG_RES_ID;

	public ChPopUpMenuView(	Context context, 
	                       	final DisplayInfo di,
	                       	int titleResId, 
	                       	int bgResId, 
	                       	View[] views, 
	                       	OnClickListener _ocl) {
		
		super(context);
		
		BG_RES_ID = bgResId;
		super.setBackgroundResource(BG_RES_ID);
		
		// A titleResId of 0 means no title view is added.
		if(titleResId != 0) {
			final ChImageView titleView = new ChImageView(context);
			titleView.setImageResource(titleResId);
			
			final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			super.addView(titleView, rlp);
		}
		
		final ChLinearLayout lLayout = new ChLinearLayout(context);
		lLayout.setOrientation(ChLinearLayout.VERTICAL);
		
		for(int i=0; i<views.length; ++i) {
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// Top and bottom margins are each the background height / (count * 6). For a 300 px
			// background and 5 views that gives 10 px. An empty array skips the loop, so no
			// division takes place.
			lp.bottomMargin = lp.topMargin = BmpUtil.getBmpHeight(getResources(), BG_RES_ID) / (views.length * 6);
			// 0x10 is Gravity.CENTER_VERTICAL.
			lp.gravity = 0x10;
			lLayout.addView(views[i], lp);
		}
		
		final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		super.addView(lLayout, rlp);

		closeBtn = new ChImageButton(context, R.drawable.close_btn, R.drawable.close_btn);
		
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp1.topMargin = (int)(di.density * 10);
		// The button is aligned left, and this margin puts it 48 dp short of the background's
		// right edge. For example, 400 px wide at density 1.5 gives 400 - 72 = 328 px.
		rlp1.leftMargin = BmpUtil.getBmpWidth(getResources(), BG_RES_ID) - (int)(di.density * 48);
		
		closeBtn.setId(10052);
		
		// With a null listener the button is created but not attached; setOnClickListener attaches
		// it later.
		if(_ocl != null) {
			closeBtn.setOnClickListener(_ocl);
			super.addView(closeBtn, rlp1);
		}
		
		DI = di;
	}
	
	public ChPopUpMenuView(	Context context, 
				            final DisplayInfo di, 
				            int titleResId,
				            int bgResId, 
				            View[] firstViews, 
				            View[] secondViews,
				            OnClickListener _ocl) {
		
		super(context);
		
		BG_RES_ID = bgResId;
		super.setBackgroundResource(BG_RES_ID);
		
		if(titleResId != 0) {
			final ChImageView titleView = new ChImageView(context);
			titleView.setImageResource(titleResId);
			
			final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			super.addView(titleView, rlp);
		}
		
		// The default horizontal orientation places the two columns side by side.
		final ChLinearLayout lLayout = new ChLinearLayout(context);
		
		ChLinearLayout firstLineLayout = new ChLinearLayout(context);
		firstLineLayout.setOrientation(ChLinearLayout.VERTICAL);
		for(int i=0; i<firstViews.length; ++i) {
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = lp.topMargin = BmpUtil.getBmpHeight(getResources(), BG_RES_ID) / (firstViews.length * 6);
			// 0x11 is Gravity.CENTER, which centers each view in its column.
			lp.gravity = 0x11;
			firstLineLayout.addView(firstViews[i], lp);
		}
		
		ChLinearLayout secondLineLayout = new ChLinearLayout(context);
		secondLineLayout.setOrientation(ChLinearLayout.VERTICAL);
		for(int i=0; i<secondViews.length; ++i) {
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// This margin is also derived from firstViews.length, so both columns get the same
			// per-view spacing.
			lp.bottomMargin = lp.topMargin = BmpUtil.getBmpHeight(getResources(), BG_RES_ID) / (firstViews.length * 6);
			lp.gravity = 0x11;
			secondLineLayout.addView(secondViews[i], lp);
		}
		
		final LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Equal weights split the width between the two columns.
		lp1.weight = 1f;
		lp1.gravity = 0x11;
		lLayout.addView(firstLineLayout, lp1);
		
		final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp2.weight = 1f;
		lp2.gravity = 0x11;		
		lLayout.addView(secondLineLayout, lp2);
		
		final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		super.addView(lLayout, rlp);

		closeBtn = new ChImageButton(context, R.drawable.close_btn, R.drawable.close_btn);
		
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp1.topMargin = (int)(di.density * 15);
		rlp1.leftMargin = BmpUtil.getBmpWidth(getResources(), BG_RES_ID) - (int)(di.density * 40);
		
		closeBtn.setId(10052);
		
		if(_ocl != null) {
			closeBtn.setOnClickListener(_ocl);
			super.addView(closeBtn, rlp1);
		}
		
		DI = di;
	}
	
	/**
	 * The measured size is forced to the background bitmap's pixel size, ignoring the parent's
	 * spec, so the bitmap-based margins line up with the panel's real edges.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension(	BmpUtil.getBmpWidth(getResources(), BG_RES_ID), 
									BmpUtil.getBmpHeight(getResources(), BG_RES_ID));
	}
	
	/**
	 * This replaces View's listener: only the close button receives clicks, not the panel itself.
	 */
	public void setOnClickListener(OnClickListener l) {
		closeBtn.setOnClickListener(l);
		
		// The parent check avoids adding the button twice, which Android rejects for a view that
		// already has a parent. A late add uses the 15 dp / 40 dp offsets whichever constructor
		// ran.
		if(closeBtn.getParent() == null) {			
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.topMargin = (int)(DI.density * 15);
			rlp.leftMargin = BmpUtil.getBmpWidth(getResources(), BG_RES_ID) - (int)(DI.density * 40);
			
			super.addView(closeBtn, rlp);
		}
	}
}
