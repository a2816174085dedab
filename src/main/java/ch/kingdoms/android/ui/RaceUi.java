/*
 * Draws the race controls along the bottom of a relative layout: a speed bar in the centre, an OK
 * button to its right, and left and right direction buttons in the corners. The direction buttons
 * start hidden and appear only through showLeftBtn and showRightBtn. Each button click is passed
 * as input to NdkInputManager. The speed bar draws a part of its fill bitmap whose width is
 * proportional to the last speed passed in.
 */
package ch.kingdoms.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import ch.android.api.ui.ChBackAnimationButton;
import ch.android.api.ui.ChImageView;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkInputManager;

import com.openfeint.api.R;

public class RaceUi extends ChRelativeLayout implements View.OnClickListener{
    private final DisplayInfo di;
    
    private final SpeedBar speedBar;
    private final ChBackAnimationButton leftBtn, rightBtn;
    private final ChBackAnimationButton okBtn;
    
    /**
     * Fixed view ids used by onClick and by the RIGHT_OF rule that places the OK button.
     */
    private final int ID_SPEED_BAR = 100;
    private final int ID_OK_BTN = 101;
    private final int ID_LEFT_BTN = 102;
    private final int ID_RIGHT_BTN = 103;
    
    public RaceUi(Context context, DisplayInfo _di) {
        super(context);
        di = _di;
        speedBar = new SpeedBar(context);
        speedBar.setId(ID_SPEED_BAR);
        
        leftBtn = new ChBackAnimationButton(context, R.drawable.race_left_up_btn, R.drawable.race_left_down_btn);
        leftBtn.setId(ID_LEFT_BTN);
        leftBtn.setOnClickListener(this);
        rightBtn = new ChBackAnimationButton(context, R.drawable.race_right_up_btn, R.drawable.race_right_down_btn);
        rightBtn.setId(ID_RIGHT_BTN);
        rightBtn.setOnClickListener(this);
        okBtn = new ChBackAnimationButton(context, R.drawable.race_ok_up_btn, R.drawable.race_ok_down_btn);
        okBtn.setOnClickListener(this);
        okBtn.setId(ID_OK_BTN);
        
        // Hidden at first. The owner shows them with showLeftBtn and showRightBtn and hides them
        // with hideDirBtns.
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        
        LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(CENTER_HORIZONTAL);
        rlp.addRule(ALIGN_PARENT_BOTTOM);
        rlp.bottomMargin = (int)(20.0f*di.density);
        // The speed bar is centred horizontally and lifted 20dp above the bottom edge.
        addView(speedBar, rlp);
        
        LayoutParams rlp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The OK button sits right of the speed bar, which only works because the speed bar has
        // its id set above.
        rlp1.addRule(RIGHT_OF, ID_SPEED_BAR);
        rlp1.addRule(ALIGN_PARENT_BOTTOM);
        addView(okBtn, rlp1);
        
        LayoutParams rlp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp2.addRule(ALIGN_PARENT_LEFT);
        rlp2.addRule(ALIGN_PARENT_BOTTOM);
        addView(leftBtn, rlp2);
        
        LayoutParams rlp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp3.addRule(ALIGN_PARENT_RIGHT);
        rlp3.addRule(ALIGN_PARENT_BOTTOM);
        addView(rightBtn, rlp3);
    }
    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one. The three button animations start together on the next pass of that loop.
     */
    public void startAnimation(){
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                leftBtn.startAnimation();
                rightBtn.startAnimation();
                okBtn.startAnimation();
            }
        });
    }
    /**
     * updateSpeed only changes the rectangles, so this must be called afterwards for the new width
     * to be drawn.
     */
    public void invalidateSpeedBar(){
        speedBar.invalidate();
    }
    public void updateSpeed(int speed){
        speedBar.updateSpeed(speed);
    }
    /**
     * Only buttons that are currently visible are switched to INVISIBLE.
     */
    public void hideDirBtns(){
        if(leftBtn.getVisibility() == View.VISIBLE)
            leftBtn.setVisibility(View.INVISIBLE);
        if(rightBtn.getVisibility() == View.VISIBLE)
            rightBtn.setVisibility(View.INVISIBLE);
    }
    public void showLeftBtn(){
        leftBtn.setVisibility(View.VISIBLE);
    }
    public void showRightBtn(){
        rightBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * Each button maps to one NdkInputManager call. Clicks from any other view id are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
        case ID_LEFT_BTN:
            NdkInputManager.inputLeft();
            break;
        case ID_OK_BTN:
            NdkInputManager.inputOk();
            break;
        case ID_RIGHT_BTN:
            NdkInputManager.inputRight();
            break;
        }
    }
    /**
     * Bar drawn over the race_bar_bg background, filled from the left in proportion to the speed.
     */
    private class SpeedBar extends ChImageView{
        private final Bitmap speedBmp;
        private final Rect srcRect, dstRect;
        
        public SpeedBar(Context context) {
            super(context);
            super.setBackgroundResource(R.drawable.race_bar_bg);
            speedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.race_bar);
            // The source always starts at the bitmap's left edge. Only right is set later, by
            // updateSpeed.
            srcRect = new Rect();
            srcRect.top = 0;
            srcRect.left = 0;
            srcRect.bottom = speedBmp.getHeight();
            dstRect = new Rect();
            // Offsets the fill 6dp from the left and 7.5dp from the top of the background. The
            // destination height equals the bitmap height, so nothing is scaled.
            dstRect.left = (int)(6.0f*di.density);
            dstRect.top = (int)(7.5*di.density);
            dstRect.bottom = dstRect.top + speedBmp.getHeight();
        }
        /**
         * Each speed step is the bitmap width divided by 25, using integer division. For example,
         * a 250 px bitmap at speed 12 gives srcRect.right 120 and dstRect.right left+120. A 260 px
         * bitmap still steps 10 px, so speed 25 shows 250 px.
         */
        public void updateSpeed(int speed){
            srcRect.right = (speedBmp.getWidth()/25)*speed;
            dstRect.right = dstRect.left + srcRect.right;
        }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Before the first updateSpeed, or when the speed is 0, right is 0 and nothing is
            // drawn.
            if(srcRect.right > 0){
                canvas.drawBitmap(speedBmp, srcRect, dstRect, null);
            }
        }
        /**
         * The fill bitmap is recycled here, so the bar must not be drawn after this call.
         */
        @Override
        public void releaseRsources() {
            super.releaseRsources();
            if(speedBmp != null && !speedBmp.isRecycled())
                speedBmp.recycle();
        }
    }
}
