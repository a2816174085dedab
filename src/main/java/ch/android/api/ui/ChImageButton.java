/*
 * An image button that shows one drawable at rest and another while pressed, and sizes itself to
 * the resting drawable's bitmap. Touch events swap the background drawable and record the pressed
 * state read by isDown. The alpha field is applied to each drawable as it is set.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageButton;

import ch.android.api.util.BmpUtil;

public class ChImageButton extends ImageButton implements IChView {

	private boolean isSelected = false;
	protected final int f_upDrawable;
	protected final int f_downDrawable;
	protected int alpha;
	
	public ChImageButton(Context context, int _upDrawable, int _downDrawable) {
		super(context);
		f_upDrawable = _upDrawable;
		f_downDrawable = _downDrawable;
		alpha = 255;
		
		Drawable bgDrawable = super.getBackground();
		// The platform's default button background is made invisible before setImage replaces it
		// with the up drawable.
		bgDrawable.setAlpha(0);
		
		setImage(MotionEvent.ACTION_UP);
		setPadding(0, 0, 0, 0);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
		// The measured size is forced to the up drawable's bitmap size, ignoring the measure
		// specs.
		super.setMeasuredDimension(
				BmpUtil.getBmpWidth(getResources(), f_upDrawable), 
				BmpUtil.getBmpHeight(getResources(), f_upDrawable));
    }
	
	@Override
	public void releaseRsources() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		
		drawable = getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
		}
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Equal ids mean there is nothing to swap, so isDown then stays false.
    	if (f_upDrawable != f_downDrawable) {
    		// ACTION_MASK strips the pointer index bits so multi-touch actions still match the
    		// cases in setImage.
    		setImage(event.getAction() & MotionEvent.ACTION_MASK);
    	}
    	return super.onTouchEvent(event);
    }
    
    protected void setImage(final int _action) {
    	Drawable drawable = null;
    	switch (_action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
	    		drawable = getResources().getDrawable(f_downDrawable);
	    		drawable.setAlpha(alpha);
	    		setBackgroundDrawable(drawable);
				isSelected = true;
				break;
			// Up, cancel and any other action restore the resting image and clear the pressed
			// state.
			default :
	    		drawable = getResources().getDrawable(f_upDrawable);
	    		drawable.setAlpha(alpha);
	    		setBackgroundDrawable(drawable);
				isSelected = false;
				break;
    	}
    }
    
    public boolean isDown() {
    	return isSelected;
    }

}
