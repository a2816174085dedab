/*
 * Shows a dungeon result in two phases. First it displays a completion banner as its background;
 * after showResult, it switches to the result background and draws the score, the reward item's
 * image and the item name or a fence label. The reward item and its bitmap are resolved from the
 * native inventory once, in the constructor, and all other fields stay fixed afterwards.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.ItemRes;

import com.openfeint.api.R;

public class ChDungeonResultView extends ChImageView {

	private final DisplayInfo di;
	private final Paint scoreTextPaint;
	private final Paint scorePaint;
	private final Paint textPaint;
	private final Resources res;
	private final int invenNum;
	private final Inven.Item item;
	private final int cnt;
	private final int score;

	private Bitmap itemBmp;
	private boolean isShowResult;

	public ChDungeonResultView(Context context, DisplayInfo di, int invenNum,
			int cnt, int score) {
		super(context);

		this.di = di;
		this.invenNum = invenNum;
		this.cnt = cnt;
		this.score = score;

		// The completion banner is shown as the background until showResult swaps it out.
		setBackgroundResource(R.drawable.complete_txt);
		isShowResult = false;
		res = context.getResources();

		scoreTextPaint = TextPaints.getBig();
		scoreTextPaint.setColor(-35072);
		scoreTextPaint.setTextAlign(Paint.Align.LEFT);

		scorePaint = TextPaints.getBig();
		scorePaint.setTextAlign(Paint.Align.RIGHT);

		textPaint = TextPaints.getBig();
		textPaint.setTextAlign(Paint.Align.LEFT);

		// invenNum must be a valid index into the native inventory array; a negative value selects
		// the fallback image and leaves item null.
		if (invenNum >= 0) {
			Inven.Item[] items = NdkUiEventManager.callNativeGetInven()
					.getItems();
			item = items[invenNum];

			ItemRes itemResId = NdkUiEventManager.callNativeGetItemRes(item.num);
			String str = "itemimg_"
					+ ChItemButton.getItemNum(item.num, itemResId);
			// The drawable name comes from ChItemButton.getItemNum and is resolved in the market
			// package.
			int res_id = res.getIdentifier(str, "drawable",
					"ch.kingdoms.market");

			itemBmp = BitmapFactory.decodeResource(res, res_id);

		} else {
			item = null;
			itemBmp = BitmapFactory
					.decodeResource(res, R.drawable.itemimg_263);
		}
	}

	/**
	 * The invalidate call forces a repaint so onDraw can pick up the flag and draw the result
	 * text.
	 */
	public void showResult() {
		setBackgroundResource(R.drawable.colosseum_result);
		isShowResult = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Before showResult only the background is painted.
		if (isShowResult) {
			canvas.drawText(res.getString(R.string.score),
					(int) (di.density * 33), (int) (di.density * 68),
					scoreTextPaint);

			scorePaint.setColor(Color.CYAN);
			canvas.drawText(String.valueOf(score), (int) (di.density * 200),
					(int) (di.density * 68), scorePaint);
			
			if (itemBmp != null && !itemBmp.isRecycled()) {
				canvas.drawBitmap(itemBmp, (int) (di.density * 30),
						(int) (di.density * 110), null);
			}

			// With no item, the fence string from the resources is drawn at the same place as an
			// item name would be.
			if (invenNum >= 0 && item != null) {
				canvas.drawText(item.name, (int) (di.density * 65),
						(int) (di.density * 115) + textPaint.getTextSize(),
						textPaint);
			} else {
				canvas.drawText(res.getString(R.string.fence),
						(int) (di.density * 65), (int) (di.density * 115)
								+ textPaint.getTextSize(), textPaint);
			}
		}
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();

		// The bitmap is recycled here and the field nulled, so later repaints skip the image.
		if (itemBmp != null && !itemBmp.isRecycled()) {
			itemBmp.recycle();
		}

		itemBmp = null;
	}
}
