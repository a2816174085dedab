/*
 * Draws a countdown panel: a background resource, a time bar cropped in proportion to the time
 * left, and the time as minutes and seconds. updateTime only stores the values, and onDraw turns
 * them into the bar width and the text. Nothing is drawn over the background until updateTime has
 * been called once.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;

import com.openfeint.api.R;

public class ChPrisonBreakTimeView extends ChImageView
{
	private int				time;
	private final Bitmap		timeBarBmp;
	
	private final Rect			srcRect,
							dstRect;
	/**
	 * Maximum time; it stays -1 until the first updateTime call, and onDraw skips the bar and text
	 * while it is negative.
	 */
	private int				totalTime;
	
	private final Paint		textPaint;
	private final int			TEXT_X,
							TEXT_Y;
	
	public ChPrisonBreakTimeView(Context context, final DisplayInfo di)
	{
		super(context);
		
		final Resources res	= getResources();
		super.setBackgroundResource(R.drawable.prision_break_bg);
		timeBarBmp	= BitmapFactory.decodeResource(res, R.drawable.prision_break_time_bar);
		
		// src
		srcRect	= new Rect(0, 0, timeBarBmp.getWidth(), timeBarBmp.getHeight());
		
		// dst
		final int x	= (int)(di.density * 54.0f);
		final int y	= (int)(di.density * 8.0f);
		// The bar sits 54 dp right and 8 dp down from the view's top left, at the bitmap's own
		// size.
		dstRect	= new Rect(x, y, x + timeBarBmp.getWidth(), y + timeBarBmp.getHeight());
		
		// text
		textPaint	= TextPaints.getDefault();
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		TEXT_X	= (int)(di.density * 6.0f);
		TEXT_Y	= (int)(di.density * 12.0f);
		
		totalTime=-1;
	}
	
	// functions
	
	public void updateTime(final int time, final int maxTime)
	{
		// Only the first maxTime is kept; values passed in later calls are ignored.
		if (totalTime==-1){
			totalTime	= maxTime;
		}
		// No redraw is requested here; the new time shows at the next onDraw.
		this.time = time;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (totalTime>=0){
			// draw bar
			srcRect.right	= timeBarBmp.getWidth() * time / totalTime;
			// srcRect.right above crops the bar in proportion, and the destination takes the same
			// width, so the bitmap is cropped rather than scaled. A 200 px bar at 30 of 120 draws
			// 50 px.
			dstRect.right	= dstRect.left + srcRect.right;
			canvas.drawBitmap(timeBarBmp, srcRect, dstRect, null);
			
			// draw text
			final int min	= time / 60;
			final int sec	= time % 60;
			// Values under 10 get a leading zero, so 125 seconds reads "02 : 05".
			canvas.drawText((min > 9 ? min : String.valueOf("0" + min)) + " : " + (sec > 9 ? sec : String.valueOf("0" + sec)), TEXT_X, TEXT_Y, textPaint);
		}
	}
	
	@Override
	public void releaseRsources()
	{
		super.releaseRsources();
		
		// After recycling, onDraw must not run again, because drawing a recycled bitmap throws.
		if (timeBarBmp != null && !timeBarBmp.isRecycled()) {
			timeBarBmp.recycle();
		}
	}
	
}
