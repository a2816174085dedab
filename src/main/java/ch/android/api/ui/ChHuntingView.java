/*
 * Shows a two-sided count bar on a fixed background: the hero's count grows leftward from the
 * background's centre, and the other side's count grows rightward from it. Each side has a "count
 * / total" label. updateCnt stores the three counts without requesting a redraw, and onDraw turns
 * them into bar widths each time it runs.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;

import com.openfeint.api.R;

public class ChHuntingView extends ChImageView {

	private final Bitmap heroBmp, cramerBmp;
	private final Rect heroSrcRect, heroDstRect, cramerSrcRect, cramerDstRect;
	private final Paint textPaint;
	private final int heroX, heroY, cramerX, cramerY;
	private int heroCnt, cramerCnt, totalCnt;
	
	public ChHuntingView(Context context, DisplayInfo dInfo) {
		super(context);
		super.setBackgroundResource(R.drawable.compasition_with_cramer_bg);
		final Resources res = getResources();
		
		heroBmp = BitmapFactory.decodeResource(res, R.drawable.hero_cnt_bar);
		cramerBmp = BitmapFactory.decodeResource(res, R.drawable.cramer_cnt_bar);
		
		int halfBgW = BmpUtil.getBmpWidth(res, R.drawable.compasition_with_cramer_bg)/2;
		int dstTop = (int)(dInfo.density * 12);
		
		heroSrcRect = new Rect(0, 0, heroBmp.getWidth(), heroBmp.getHeight());
		// The hero bar's right edge sits at the background's horizontal centre, so shrinking its
		// left edge makes it grow leftward.
		heroDstRect = new Rect(halfBgW - heroBmp.getWidth(), dstTop, halfBgW, 
				heroBmp.getHeight() + dstTop);
		
		// Both cramer rects are sized from the hero bar's dimensions, and the bar starts at the
		// centre and extends right.
		cramerSrcRect = new Rect(0, 0, heroBmp.getWidth(), heroBmp.getHeight());
		cramerDstRect = new Rect(halfBgW, dstTop, heroBmp.getWidth() + halfBgW, 
				heroBmp.getHeight() + dstTop);
		
		textPaint = TextPaints.getDefault();
		heroX = (int)(dInfo.density * 25);
		heroY = (int)(dInfo.density * 18);
		
		cramerX = (int)(dInfo.density * 210);
		cramerY = (int)(dInfo.density * 18);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// A total of 0 draws only the background and avoids dividing by zero below.
		if (totalCnt != 0) {
			final int barW = heroBmp.getWidth();
			// Integer division gives whole pixels per unit. For example, a 100 px bar with total 3
			// gives 33 px per unit, so a count of 2 draws 66 px and a full count of 3 draws 99 px.
			final int disp = barW/totalCnt;
			
			//Hero
			final int heroDisp = disp * heroCnt;
			// Only the left edges move, so the visible part is the right end of the bitmap,
			// anchored at the centre.
			heroSrcRect.left = heroSrcRect.right - heroDisp;
			heroDstRect.left = heroDstRect.right - heroDisp;
			canvas.drawBitmap(heroBmp, heroSrcRect, heroDstRect, null);
			
			//Cramer
			final int caramerDisp = disp * cramerCnt;
			cramerSrcRect.right = cramerSrcRect.left + caramerDisp;
			cramerDstRect.right = cramerDstRect.left + caramerDisp;
			canvas.drawBitmap(cramerBmp, cramerSrcRect, cramerDstRect, null);
			
			//Count Text
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(new StringBuilder().append(heroCnt).append(" / ").append(totalCnt).toString(), 
					heroX, heroY, textPaint);
			
			// Right alignment makes the cramer label end at cramerX, mirroring the hero label that
			// starts at heroX.
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(new StringBuilder().append(cramerCnt).append(" / ").append(totalCnt).toString(), 
					cramerX, cramerY, textPaint);
		}
	}
	
	public void updateCnt(int heroCnt, int cramerCnt, int totalCnt) {
		this.heroCnt = heroCnt;
		this.cramerCnt = cramerCnt;
		this.totalCnt = totalCnt;
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();
		if (heroBmp != null && !heroBmp.isRecycled()) {
			heroBmp.recycle();
		}
		if (cramerBmp != null && !cramerBmp.isRecycled()) {
			cramerBmp.recycle();
		}
	}
	
	
}
