/*
 * Draws the colosseum fight overlay as a state machine over the full display. update(state)
 * selects what onDraw paints, and only the loading state decodes the bitmaps, so it must come
 * before any other state is drawn. updateFightingWaitFrm and update(time, score) feed frame
 * counters, the stage number, the time and the score. Those values pick between a countdown or
 * level banner, the time and score bar, a clear or bonus phase, and the failure and complete
 * banners. releaseRsources recycles every decoded bitmap.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;

import com.adview.R;

public class ChColosseumView extends ChImageView {

	public static final int SS_FIGHTLOADING = 0;
	public static final int SS_JUSTWAIT = 1;
	public static final int SS_NOWFIGHT = 2;
	public static final int SS_NEXTWAIT = 3;
	public static final int SS_FAIL = 4;
	public static final int SS_COMPLETE = 5;
	public static final int SS_SCORESHOW = 6;
	public static final int SS_SKILLBONUS = 7;
	public static final int SS_COLORANKREG = 8;

	/**
	 * The countdown digit is derived from this frame total, ten frames per digit.
	 */
	private final int FIGHT_WAIT_TIME_MAX = 80;

	private final DisplayInfo di;
	private final Resources res;
	private final Paint txtPaint;
	private final float density;

	private Bitmap alramBarBmp;

	/**
	 * Indexed by decimal digit, so numberBmps[d] is the image for digit d.
	 */
	private Bitmap[] numberBmps;
	// num0~9

	private Bitmap levelBmp;

	private Bitmap timeAndScoreBmp;
	private Bitmap timeBonusBmp;
	private Bitmap clearBmp;
	private Bitmap failureBmp;
	private Bitmap completeBmp;

	private int state;
	private int fightingWaitFrm;
	private int fightingNextWaitFrm;
	private int stageNum;
	private int time;
	private int score;

	public ChColosseumView(Context context, DisplayInfo di) {
		super(context);

		setClickable(false);
		setFocusable(false);

		this.di = di;
		this.density = di.density;
		this.res = getResources();
		this.txtPaint = TextPaints.getBig();
		this.txtPaint.setTextAlign(Paint.Align.LEFT);

		setFocusable(false);
		setClickable(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.setMeasuredDimension(di.widthPixels, di.heightPixels);
	}

	/**
	 * Stores the state that onDraw switches on. Only SS_FIGHTLOADING does work here, and
	 * SS_COLORANKREG has no case in this switch or in onDraw.
	 */
	public void update(int state) {

		this.state = state;

		switch (state) {
		case SS_FIGHTLOADING:
			// All overlay bitmaps are decoded in this one case, and onDraw dereferences them
			// without null checks in the states that draw.
			alramBarBmp = BitmapFactory.decodeResource(res,
					R.drawable.uyun_icon_default);

			numberBmps = new Bitmap[10];
			for (int i = 0; i < numberBmps.length; i++) {
				// Digit images are resolved by name in the market package, giving names from
				// colo_num0 to colo_num9.
				numberBmps[i] = BitmapFactory.decodeResource(res, res
						.getIdentifier("colo_num" + i, "drawable",
								"ch.kingdoms.market"));
			}

			levelBmp = BitmapFactory.decodeResource(res,
					com.openfeint.api.R.drawable.level_txt);

			timeAndScoreBmp = BitmapFactory.decodeResource(res,
					com.openfeint.api.R.drawable.time_score_bg);
			timeBonusBmp = BitmapFactory
					.decodeResource(res, com.openfeint.api.R.drawable.timebonus);
			clearBmp = BitmapFactory.decodeResource(res,
					com.openfeint.api.R.drawable.clear_txt);
			failureBmp = BitmapFactory.decodeResource(res,
					com.openfeint.api.R.drawable.failure_txt);
			completeBmp = BitmapFactory.decodeResource(res,
					com.openfeint.api.R.drawable.complete_txt);
			break;
		case SS_JUSTWAIT:
			break;
		case SS_NOWFIGHT:
			break;
		case SS_NEXTWAIT:
			break;
		case SS_FAIL:
			break;
		case SS_COMPLETE:
			break;
		case SS_SCORESHOW:
			break;
		case SS_SKILLBONUS:
			break;
		}
	}

	/**
	 * A negative stageNum only updates the next-wait counter and keeps the stored stage and wait
	 * frame unchanged.
	 */
	public void updateFightingWaitFrm(int stageNum, int fightingWaitFrm) {
		if (stageNum > -1) {
			this.stageNum = stageNum;
			this.fightingWaitFrm = fightingWaitFrm;
		} else {
			this.fightingNextWaitFrm = fightingWaitFrm;
		}

	}

	/**
	 * The time is in seconds, and it is split into minutes and seconds when drawn.
	 */
	public void update(int time, int score) {
		this.time = time;
		this.score = score;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		final int cx = this.getWidth() / 2;
		// The drawing centre sits 50 density-scaled pixels above the view's vertical middle.
		final int cy = this.getHeight() / 2 - (int) (density * 50);

		super.onDraw(canvas);

		switch (state) {
		case SS_FIGHTLOADING:
			break;
		case SS_JUSTWAIT:
			// Nothing is drawn for the first two wait frames.
			if (fightingWaitFrm >= 2) {
				canvas.drawBitmap(alramBarBmp, cx - (alramBarBmp.getWidth() / 2),
						cy - (alramBarBmp.getHeight() / 2), null);

				if (stageNum == 0) {
					// The countdown gives 78 / 10 = 7 at frame 2 and 0 at frame 79.
					// fightingWaitFrm must stay at or below 80 to keep the index from going
					// negative.
					int number = (FIGHT_WAIT_TIME_MAX - fightingWaitFrm) / 10;

					canvas.drawBitmap(numberBmps[number], cx
							- (numberBmps[number].getWidth() / 2), cy
							- (numberBmps[number].getHeight() / 2), null);
				} else {
					int levelTxtHalfWidth = levelBmp.getWidth() / 2;

					canvas.drawBitmap(levelBmp, cx - levelTxtHalfWidth, cy
							- (levelBmp.getHeight() / 2), null);

					// Stages are zero-based, so the level shown is stageNum + 1; stage 11 draws
					// the digits 1 and 2 to the right of the level text. Only two digits are
					// handled, so the level must stay below 100.
					int number = stageNum + 1;
					// Level number, drawn with one or two digit images
					if (number < 10) {
						canvas.drawBitmap(numberBmps[number], cx
								+ levelTxtHalfWidth, cy
								- (numberBmps[number].getHeight() / 2), null);
					} else {
						canvas.drawBitmap(numberBmps[number / 10], cx
								+ levelTxtHalfWidth, cy
								- (numberBmps[number / 10].getHeight() / 2),
								null);

						canvas.drawBitmap(
								numberBmps[number % 10],
								cx + levelTxtHalfWidth
										+ numberBmps[number / 10].getWidth(), cy
										- (numberBmps[number % 10].getHeight() / 2),
								null);
					}
				}
			}

			break;
		case SS_NOWFIGHT:
			if (fightingWaitFrm >= 2) {
				drawTimeAndScore(cx, cy, canvas);
			}
			break;
		case SS_NEXTWAIT:
			// Frames 50 to 99 show the time bonus with the time and score bar, and frames 10 to 49
			// show the clear banner. Frames outside these ranges add nothing.
			if (fightingNextWaitFrm >= 50 && fightingNextWaitFrm < 100) {

				canvas.drawBitmap(timeBonusBmp, cx - (timeBonusBmp.getWidth() / 2),
						cy - (int) (density * 58), null);

				drawTimeAndScore(cx, cy, canvas);
			} else if (fightingNextWaitFrm >= 10 && fightingNextWaitFrm < 50) {

				canvas.drawBitmap(alramBarBmp, cx - (alramBarBmp.getWidth() / 2),
						cy - (alramBarBmp.getHeight() / 2), null);

				canvas.drawBitmap(clearBmp, cx - (clearBmp.getWidth() / 2), cy
						- (clearBmp.getHeight() / 2), null);
			}
			break;
		case SS_FAIL:
			canvas.drawBitmap(alramBarBmp, cx - (alramBarBmp.getWidth() / 2),
					cy - (alramBarBmp.getHeight() / 2), null);

			canvas.drawBitmap(failureBmp, cx - (failureBmp.getWidth() / 2), cy
					- (failureBmp.getHeight() / 2), null);
			break;
		case SS_COMPLETE:
			canvas.drawBitmap(alramBarBmp, cx - (alramBarBmp.getWidth() / 2),
					cy - (alramBarBmp.getHeight() / 2), null);

			canvas.drawBitmap(completeBmp, cx - (completeBmp.getWidth() / 2), cy
					- (completeBmp.getHeight() / 2), null);
			break;
		case SS_SCORESHOW:
			break;
		case SS_SKILLBONUS:
			break;
		}
	}

	/**
	 * Draws the bar 35 density-scaled pixels above the centre, with the time on its left and the
	 * score right of centre, both on the bar's vertical middle.
	 */
	private void drawTimeAndScore(int cx, int cy, Canvas canvas) {

		int timeBgX = cx - (timeAndScoreBmp.getWidth() / 2);
		int timeBgY = cy - (timeAndScoreBmp.getHeight() / 2)
				- (int) (density * 35);

		canvas.drawBitmap(timeAndScoreBmp, timeBgX, timeBgY, null);

		// A time of 125 seconds gives m 2 and s 5, which format as "02 : 05"; values above 9 are
		// printed without padding.
		int m = time / 60;
		int s = time % 60;
		String strTime = (m > 9 ? m : String.valueOf("0" + m)) + " : "
				+ (s > 9 ? s : String.valueOf("0" + s));

		canvas.drawText(strTime, (int) (density * 30) + timeBgX, timeBgY
				+ (timeAndScoreBmp.getHeight() / 2), txtPaint);
		canvas.drawText(String.valueOf(score), (int) (density * 35) + cx,
				timeBgY + (timeAndScoreBmp.getHeight() / 2), txtPaint);
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();

		// Digit bitmaps are recycled and their slots cleared before the array itself is dropped.
		if (numberBmps != null) {
			for (int i = 0, size = numberBmps.length; i < size; i++) {
				if (numberBmps[i] != null && !numberBmps[i].isRecycled()) {
					numberBmps[i].recycle();
					numberBmps[i] = null;
				}
			}
		}
		numberBmps = null;

		// The remaining bitmaps are gathered into a local array so that one loop can recycle them
		// all.
		Bitmap[] reBitmaps = { alramBarBmp, levelBmp, 
				timeAndScoreBmp, timeBonusBmp, clearBmp,
				failureBmp, completeBmp };

		for (int i = 0, size = reBitmaps.length; i < size; i++) {
			if (reBitmaps[i] != null && !reBitmaps[i].isRecycled()) {
				reBitmaps[i].recycle();
				reBitmaps[i] = null;
			}
		}
		
		reBitmaps = null;
	}
}
