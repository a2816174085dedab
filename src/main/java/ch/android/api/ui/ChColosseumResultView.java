/*
 * Shows the colosseum result panel as a frame-driven reveal: the level bonus and score first, then
 * the reward experience, then the reward item or a fence label. Drawing depends only on
 * fightingScoreFrm. The caller advances it through updateFightingScoreFrm and stores the reward
 * data through updateScore, and onDraw reads both on each repaint. updateScore should therefore
 * run before the frame counter passes 35, when the item bitmap and name start to be drawn.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import ch.android.api.util.Consts;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.ItemRes;

import com.openfeint.api.R;

public class ChColosseumResultView extends ChImageView {

	private final DisplayInfo di;

	private final Paint scoreTextPaint;
	private final Paint scorePaint;
	private final Paint textPaint;

	/**
	 * Reveal frame counter: 0 draws nothing, 1 to 14 counts the score up, 15 and above show the
	 * full score, 17 to 35 count the experience up, and 36 or more add the item.
	 */
	private int fightingScoreFrm;
	private int lvBonus;
	private int score;
	private int rewardExp;
	private int invenNum;
	private Inven.Item item;

	private Bitmap itemBmp;
	private final Resources res;

	public ChColosseumResultView(Context context, DisplayInfo di) {
		super(context);
		super.setBackgroundResource(R.drawable.colosseum_result);
		this.res = context.getResources();
		this.di = di;

		scoreTextPaint = TextPaints.getBig();
		scoreTextPaint.setColor(-35072);
		scoreTextPaint.setTextAlign(Paint.Align.LEFT);

		scorePaint = TextPaints.getBig();
		scorePaint.setTextAlign(Paint.Align.RIGHT);

		textPaint = TextPaints.getBig();
		textPaint.setTextAlign(Paint.Align.LEFT);
	}

	public void updateFightingScoreFrm(int fightingScoreFrm, int lvBonus,
			int score) {
		this.fightingScoreFrm = fightingScoreFrm;
		this.lvBonus = lvBonus;
		this.score = score;
	}

	/**
	 * Looks up the reward item in the native inventory and decodes its image now, so onDraw only
	 * has to blit the bitmap.
	 */
	public void updateScore(int rewardExp, int invenNum, int rewardFence) {
		this.rewardExp = rewardExp;
		this.invenNum = invenNum;

		// A negative inventory index means no item was won; a fixed fallback image is used, and
		// onDraw shows the fence string instead of an item name.
		if (invenNum >= 0) {
			Inven.Item[] items = NdkUiEventManager.callNativeGetInven()
					.getItems();
			item = items[invenNum];

			ItemRes itemResId = NdkUiEventManager.callNativeGetItemRes(item.num);
			String str = "itemimg_"
					+ ChItemButton.getItemNum(item.num, itemResId);
			// The drawable is looked up by name in the market package; the name is built from the
			// number returned by ChItemButton.getItemNum.
			int res_id = res.getIdentifier(str, "drawable",
					"ch.kingdoms.market");
			itemBmp = BitmapFactory.decodeResource(res, res_id);

			if (Consts.DEBUG) {
				Log.d("KD", "item : " + item.name + ", " + item.num);
			}
		} else
			itemBmp = BitmapFactory
					.decodeResource(res, R.drawable.itemimg_263);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (fightingScoreFrm > 0) {
			canvas.drawText(res.getString(R.string.lv_bonus),
					(int) (di.density * 33), (int) (di.density * 44),
					scoreTextPaint);
			canvas.drawText(res.getString(R.string.score),
					(int) (di.density * 33), (int) (di.density * 68),
					scoreTextPaint);

			// Integer division happens first, so for score 300 and frame 5 this draws 300 / 15 * 5
			// = 100, climbing in steps of 20.
			if (fightingScoreFrm < 15) {
				scorePaint.setColor(Color.YELLOW);
				canvas.drawText(String.valueOf(lvBonus),
						(int) (di.density * 200), (int) (di.density * 44),
						scorePaint);

				scorePaint.setColor(Color.CYAN);
				canvas.drawText(String.valueOf(score / 15 * fightingScoreFrm),
						(int) (di.density * 200), (int) (di.density * 68),
						scorePaint);
			} else {
				scorePaint.setColor(Color.YELLOW);
				canvas.drawText(String.valueOf(lvBonus),
						(int) (di.density * 200), (int) (di.density * 44),
						scorePaint);

				scorePaint.setColor(Color.CYAN);
				canvas.drawText(String.valueOf(score),
						(int) (di.density * 200), (int) (di.density * 68),
						scorePaint);

				if (fightingScoreFrm > 16 && fightingScoreFrm < 36) {

					// Below 15, rewardExp / 15 is 0 and the count-up would stay at 0, so the value
					// is drawn directly.
					if (rewardExp < 15) {
						canvas.drawText(
								String.valueOf(rewardExp),
								(int) (di.density * 65),
								(int) (di.density * 86) + textPaint.getTextSize(),
								textPaint);
					} else {
						// Counting starts at frame 17; for rewardExp 300 and frame 20 this draws
						// 300 / 15 * 3 = 60.
						canvas.drawText(String.valueOf(rewardExp / 15
								* (fightingScoreFrm - 17)),
								(int) (di.density * 65), (int) (di.density * 86
										+ textPaint.getTextSize()), textPaint);
					}
				} else if (fightingScoreFrm >= 36) {
					canvas.drawText(String.valueOf(rewardExp),
							(int) (di.density * 65), (int) (di.density * 86)
									+ textPaint.getTextSize(), textPaint);

					// The check skips drawing once releaseRsources has recycled or cleared the
					// bitmap.
					if (itemBmp != null && !itemBmp.isRecycled()) {
						canvas.drawBitmap(itemBmp, (int) (di.density * 30),
								(int) (di.density * 110), null);
					}

					if (invenNum >= 0 && item != null) {
						canvas.drawText(item.name, (int) (di.density * 65),
								(int) (di.density * 115) + textPaint.getTextSize(), textPaint);
					} else {
						canvas.drawText(res.getString(R.string.fence),
								(int) (di.density * 65), (int) (di.density * 115)
										+ textPaint.getTextSize(), textPaint);
					}

				}
			}
		}
	}

	public int getScore() {
		return score;
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();

		// Recycling frees the decoded pixels at once; the field is then nulled so onDraw skips the
		// image.
		if (itemBmp != null && !itemBmp.isRecycled()) {
			itemBmp.recycle();
		}

		itemBmp = null;
	}
}
