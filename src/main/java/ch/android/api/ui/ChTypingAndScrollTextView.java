/*
 * Animates a list of text lines on a fixed-size black view in one of two modes: typing, where
 * lines appear one character at a time from the vertical middle downward, or scroll, where the
 * whole block rises from three quarters of the height and fades near the edges of a middle band.
 * The caller picks the mode with setTextType, adds lines with putString, then calls start. start
 * posts a self-rescheduling runnable on the view's Handler, which advances the shared position
 * fields and invalidates, and onDraw reads those fields. When the text is done, isEnd is set and
 * the optional end callback runs.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.widget.ImageView;

import ch.android.api.util.TextPaints;

import java.util.ArrayList;

public class ChTypingAndScrollTextView extends ImageView {
	private final int W;
	private final int H; 
	
	private final Runnable onEndRunnable;
	
	private int delayMills;
	private boolean isTyping;
	private boolean isEnd;
	
	private final ArrayList<String> textList = new ArrayList<String>();
	private final Runnable textDrawRunnable = new Runnable(){
		public void run(){
			if(texts == null) return;
			
			if(isTyping == true){
				++curIndex;
				// curIndex may go one past the line length before wrapping: for "abc" the ticks
				// show 1, 2 and 3 characters, and the fourth tick resets curIndex to 0 and moves
				// to the next line.
				if(curLine < texts.length && curIndex > texts[curLine].length()){
					curIndex = 0;
					
					if(++curLine >= texts.length){
						isEnd = true;
						if(onEndRunnable != null){
							// After the last line the runnable stops rescheduling itself and the
							// end callback runs 350 ms later; in scroll mode it runs at once.
							uiHandler.postDelayed(new Runnable(){
								public void run(){
									onEndRunnable.run();
								}
							}, 350);
						}
						return;
					}
				}
				
				if(curLine < texts.length){
					postInvalidate();
					uiHandler.postDelayed(this, delayMills);
				} 
				else {
					isEnd = true;
					if(onEndRunnable != null){
						uiHandler.postDelayed(new Runnable(){
							public void run(){
								onEndRunnable.run();
							}
						}, 350);
					}
				}
			} 
			else {
				// Ends once the bottom of the block passes above H/4; with H=800, text size 40 and
				// three lines, scrollY must drop below 200-120=80.
				if(scrollY + texts.length * paint.getTextSize() < H / 4){
					isEnd = true;
					if(onEndRunnable != null){
						onEndRunnable.run();
					}
				} 
				else {
					// Each tick moves the text up by 2 px, whether or not the view is drawn.
					scrollY -= 2;
					postInvalidate();
					uiHandler.postDelayed(this, delayMills);
				}
			}
		}
	};
	
	private final Handler uiHandler = new Handler();
	private final Paint paint;
	
	// typing option
	private int curLine;
	private int curIndex;
	
	// scroll option
	private int scrollY;
	
	private String[] texts;
	
	public ChTypingAndScrollTextView(Context context
			, int width, int height, Runnable onEndRunnable) {
		super(context);
		W = width;
		H = height;
		
		this.onEndRunnable = onEndRunnable;
		
		paint = TextPaints.getDefault();
		
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(TextPaints.getBigNormalSize());
		paint.setColor(Color.WHITE);
		// This CENTER alignment replaces the earlier LEFT one, so x = W/2 in onDraw is each line's
		// midpoint.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(TextPaints.TYPE_FACE_BOLD);
		
		setBackgroundColor(Color.BLACK);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.setMeasuredDimension(W, H);
	}
	
	public void setTextType(boolean isTyping){
		this.isTyping = isTyping;
		
		if(isTyping == true){
			delayMills = 120;
		}
		else {
			delayMills = 50;
		}
		
		// Setting texts to null also halts a running animation, because the runnable returns at
		// its next tick.
		textList.clear();
		texts = null; 
	}
	
	public void putString(String str){
		textList.add(str);
	}
	
	public void start(){
		isEnd = false;
		
		texts = textList.toArray(new String[0]);
		
		// typing
		curIndex = 0;
		curLine = 0;
		
		// scroll
		scrollY = H * 3 / 4;
		
		uiHandler.post(textDrawRunnable);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Also returns on an empty list and once typing has moved past the last line, which leaves
		// the view blank.
		if(texts == null || curLine >= texts.length) return;
		
		if(isTyping == true){
			int x = W / 2;
	        int y = H / 2;
	        
	        for(int i = 0; i < curLine; ++i){
	        	canvas.drawText(texts[i], x, y, paint);
	        	y += paint.getTextSize();
	        }
	        
	        // During typing curIndex runs from 1 to length; substring's end index is exclusive, so
	        // a line is drawn whole before the next one starts.
	        String str = texts[curLine].substring(0, curIndex);
			canvas.drawText(str, x, y, paint);
		}
		else {
			final int x = W / 2;
			int y = scrollY;
			
			for(int i = 0; i < texts.length; ++i){
				if(y <= H / 4 || y >= H * 3 / 4) {
					y += paint.getTextSize();
        			continue;
				}

				// Alpha rises linearly from 0 at H/4 to 255 at 3H/8; with H=800, y=250 gives
				// 2.5-2=0.5, so alpha 127.
				if(y < H * 3 / 8){
					paint.setAlpha((int)(((float)(y * 8) / H - 2) * 255));
					canvas.drawText(texts[i], x, y, paint);
				}
				else if(y > H * 5 / 8){
					// Mirror fade from 255 at 5H/8 down to 0 at 3H/4.
					paint.setAlpha((int)((6 - (float)(y * 8) / H) * 255));
        			canvas.drawText(texts[i], x, y, paint);
				}
				else {
					// The paint is shared across lines and frames, so full opacity is restored
					// explicitly.
					paint.setAlpha(255);
        			canvas.drawText(texts[i], x, y, paint);
				}

				y += paint.getTextSize();
			}
		}
	}
}
