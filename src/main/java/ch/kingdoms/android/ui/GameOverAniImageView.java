/*
 * Plays a one-shot animation as this view's background: 12 frames of 120 ms each, about 1.44 s in
 * all, then runs the supplied callback. Nothing moves until startAnimation is called.
 * releaseRsources detaches the drawable's callback after the base cleanup.
 */
package ch.kingdoms.android.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ch.android.api.ui.ChAnimationDrawable;
import ch.android.api.ui.ChImageView;

import com.openfeint.api.R;

public class GameOverAniImageView extends ChImageView {
	
	private final ChAnimationDrawable animationDrawable = new ChAnimationDrawable();
	public GameOverAniImageView(Context context, Runnable fisnishCallback) {
		super(context);

		int [] ids = new int []{R.drawable.gameover_txt0,
				R.drawable.gameover_txt1,
				R.drawable.gameover_txt2,
				R.drawable.gameover_txt3,
				R.drawable.gameover_txt4,
				R.drawable.gameover_txt5,
				R.drawable.gameover_txt6,
				R.drawable.gameover_txt7,
				R.drawable.gameover_txt8,
				R.drawable.gameover_txt9,
				R.drawable.gameover_txt10,
				R.drawable.gameover_txt11};
		for (int id: ids) {
			Drawable drawable =  (BitmapDrawable)context.getResources().getDrawable(id);
			animationDrawable.addFrame(drawable, 120);
		}
		
		// The second argument restarts the drawable from its first frame.
		animationDrawable.setVisible(true, true);

		animationDrawable.setOnFinishCallback(fisnishCallback);
		animationDrawable.setOneShot(true);
		super.setBackgroundDrawable(animationDrawable);
	}
	
	public void startAnimation()
	{
		 animationDrawable.start();
	}
	
	@Override
	public void releaseRsources() {
		super.releaseRsources();
		animationDrawable.setCallback(null);
	}

}
