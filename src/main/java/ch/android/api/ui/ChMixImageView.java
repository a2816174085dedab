/*
 * Shows a mixing recipe on a fixed background: three rows, each with an item icon and a centred
 * name, for the two input items and the resulting item. The result is looked up through a native
 * call from the second item's number, and its icon goes through the same getItemNum table as the
 * inputs. All bitmaps are decoded and all positions computed once in the constructor, and onDraw
 * only paints them.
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
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.ItemRes;

import com.openfeint.api.R;

public class ChMixImageView extends ChImageView {

	private final Bitmap itemBmp1, itemBmp2, itemBmp3;
	private final String itemStr1, itemStr2, itemStr3;
	private final Paint strPaint;

	private final int ITEM1_X, ITEM1_Y;
	private final int STR1_X, STR1_Y;

	private final int ITEM2_X, ITEM2_Y;
	private final int STR2_X, STR2_Y;

	private final int ITEM3_X, ITEM3_Y;
	private final int STR3_X, STR3_Y;

	public ChMixImageView(Context context, DisplayInfo di, Inven.Item item1, Inven.Item item2) {
		super(context);
		super.setBackgroundResource(R.drawable.mix_items_bg);

		Resources res = context.getResources();

		itemBmp1 = BitmapFactory.decodeResource(res,
				res.getIdentifier("itemimg_" + ChItemButton.getItemNum(item1), "drawable", "ch.kingdoms.market"));
		itemStr1 = item1.name;
		itemBmp2 = BitmapFactory.decodeResource(res,
				res.getIdentifier("itemimg_" + ChItemButton.getItemNum(item2), "drawable", "ch.kingdoms.market"));
		itemStr2 = item2.name;

		// The result number is the second item's number plus 21, for example 150 gives 171; its
		// ItemRes supplies both the name and the fallback icon number.
		int resultItemNum = item2.num + 21;
		ItemRes itemRes = NdkUiEventManager.callNativeGetItemRes(resultItemNum);
		itemBmp3 = BitmapFactory.decodeResource(res,
				res.getIdentifier("itemimg_" + ChItemButton.getItemNum(resultItemNum, itemRes), "drawable", "ch.kingdoms.market"));
		itemStr3 = itemRes.name;

		strPaint = TextPaints.getDefault();
		// With centre alignment, each STR x value is the middle of the name, not its left edge.
		strPaint.setTextAlign(Paint.Align.CENTER);

		// item1, str1
		ITEM1_X = (int) ((33 * di.density - itemBmp1.getWidth()) / 2f);
		ITEM1_Y = (int) ((33 * di.density - itemBmp1.getHeight()) / 2f);
		STR1_X = (int) (98 * di.density);
		STR1_Y = (int) (18 * di.density);

		// item2, str2
		ITEM2_X = (int) ((33 * di.density - itemBmp2.getWidth()) / 2f);
		// Rows are spaced by row offsets of 43 dp and 85 dp, matching the name baselines at 61 dp
		// and 103 dp.
		ITEM2_Y = (int) ((33 * di.density - itemBmp2.getHeight()) / 2f + 43 * di.density);
		STR2_X = (int) (98 * di.density);
		STR2_Y = (int) (61 * di.density);

		// item3, str3
		ITEM3_X = (int) ((33 * di.density - itemBmp2.getWidth()) / 2f);
		ITEM3_Y = (int) ((33 * di.density - itemBmp2.getHeight()) / 2f + 85 * di.density);
		STR3_X = (int) (98 * di.density);
		STR3_Y = (int) (103 * di.density);
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();
		if (itemBmp1 != null && !itemBmp1.isRecycled()) {
			itemBmp1.recycle();
		}
		if (itemBmp2 != null && !itemBmp2.isRecycled()) {
			itemBmp2.recycle();
		}
		if (itemBmp3 != null && !itemBmp3.isRecycled()) {
			itemBmp3.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The bitmaps are drawn without a recycled check, so this must not run after
		// releaseRsources, because drawing a recycled bitmap throws.
		canvas.drawBitmap(itemBmp1, ITEM1_X, ITEM1_Y, null);
		canvas.drawText(itemStr1, STR1_X, STR1_Y, strPaint);

		canvas.drawBitmap(itemBmp2, ITEM2_X, ITEM2_Y, null);
		canvas.drawText(itemStr2, STR2_X, STR2_Y, strPaint);

		canvas.drawBitmap(itemBmp3, ITEM3_X, ITEM3_Y, null);
		canvas.drawText(itemStr3, STR3_X, STR3_Y, strPaint);
	}

}
