/*
 * Shows two inventory items over a fixed background, each as a bitmap with its name beside it. The
 * constructor loads both bitmaps from drawable names built from the item numbers and computes
 * every position once from display density, so onDraw only draws. The view owns the bitmaps and
 * recycles them in releaseRsources, after which it should not be drawn again.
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
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

public class ChUpgradeImageView extends ChImageView {
	private final Bitmap itemBmp1;
	private final String itemStr1;
	
	private final Bitmap itemBmp2;
	private final String itemStr2;
	
	private final Paint strPaint;
	
	private final int ITEM1_X;
	private final int ITEM1_Y;
	
	private final int STR1_X;
	private final int STR1_Y;
	
	private final int ITEM2_X;
	private final int ITEM2_Y;
	
	private final int STR2_X;
	private final int STR2_Y;
	
	public ChUpgradeImageView(Context ac, DisplayInfo di, Inven.Item item1, Inven.Item item2) {
		super(ac);
		super.setBackgroundResource(R.drawable.power_items);
		
		Resources res = ac.getResources();
		itemBmp1 = BitmapFactory.decodeResource(res
				, res.getIdentifier("itemimg_" + ChItemButton.getItemNum(item1), "drawable", "ch.kingdoms.market"));
		itemStr1 = item1.name;
		
		itemBmp2 = BitmapFactory.decodeResource(res
				, res.getIdentifier("itemimg_" + ChItemButton.getItemNum(item2), "drawable", "ch.kingdoms.market"));
		itemStr2 = item2.name;
		
		strPaint = TextPaints.getDefault();
		strPaint.setTextAlign(Paint.Align.CENTER);
		
		// Centers the bitmap in a 33 dp square; with density 2 and a 50 px bitmap, (66-50)/2 = 8
		// px.
		ITEM1_X = (int) ((33 * di.density - itemBmp1.getWidth()) / 2);
		ITEM1_Y = (int) ((33 * di.density - itemBmp1.getHeight()) / 2);
		
		// With CENTER alignment, STR1_X is the midpoint of the name and STR1_Y its baseline.
		STR1_X = (int) (98 * di.density);
		STR1_Y = (int) (18 * di.density);
		
		ITEM2_X = (int) ((33 * di.density - itemBmp2.getWidth()) / 2);
		// The second item sits 68 dp below the first, and its text baseline is 86 = 18 + 68 dp.
		ITEM2_Y = (int) ((33 * di.density - itemBmp2.getHeight()) / 2 + 68 * di.density);
		
		STR2_X = (int) (98 * di.density);
		STR2_Y = (int) (86 * di.density);
	}
	
	@Override
	public void releaseRsources(){
		super.releaseRsources();

		// Each recycle is guarded, so calling release more than once is harmless.
		if (itemBmp1 != null && !itemBmp1.isRecycled()) itemBmp1.recycle();
		if (itemBmp2 != null && !itemBmp2.isRecycled()) itemBmp2.recycle();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawBitmap(itemBmp1, ITEM1_X, ITEM1_Y, null);
		canvas.drawText(itemStr1, STR1_X, STR1_Y, strPaint);
		
		canvas.drawBitmap(itemBmp2, ITEM2_X, ITEM2_Y, null);
		canvas.drawText(itemStr2, STR2_X, STR2_Y, strPaint);
	}
}
