/*
 * Square direction pad that turns a touch point into a DPAD key code by splitting the view along
 * its two diagonals, leaving a central halt zone. touch works out the direction, swaps the
 * background to the matching image and records through isDown whether a direction image is shown.
 * The view's side is the width of the default bitmap plus 20 pixels. Placement and alpha work the
 * same way as in DButton.
 */
package ch.kingdoms.android.dpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChRelativeLayout;
import ch.seed.android.ui.UiButton;

/**
 * <h1>Direction button : [up-down-right-left-halt]</h1>
 */
class DirectionButtons extends UiButton {

	public static final int DIRECTION_MAINTAIN = -9999;
	/**
	 * The direction constants reuse KeyEvent DPAD key codes, with 0 for halt.
	 */
	public static final int DIRECTION_HALT = 0;
	public static final int DIRECTION_DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	public static final int DIRECTION_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
	public static final int DIRECTION_LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	public static final int DIRECTION_UP = KeyEvent.KEYCODE_DPAD_UP;

	private final ChRelativeLayout parent;

	private final int defaultResId;
	private final int upResId;
	private final int downResId;
	private final int leftResId;
	private final int rightResId;
	private final int WIDTH;
	private final int HEIGHT;

	private final RectF VIEW_RECT;
	private final RectF HALT_RECT;

	/** 押している時は自動的にtrueになり,touchイベントが処理されるたびに値が更新される */
	private boolean isDown;

	/**
	 * Applied to every drawable set in updateButtonBmp, including the one set in the constructor
	 * before any setAlpha call, when it is still 0.
	 */
	private int alpha;

	public DirectionButtons(Context context_, int viewId_, //
			int defaultResId_, int upResId_, int downResId_, int leftResId_, int rightResId_, //
			ChRelativeLayout parent_) {

		super(context_, viewId_);

		defaultResId = defaultResId_;
		upResId = upResId_;
		downResId = downResId_;
		leftResId = leftResId_;
		rightResId = rightResId_;

		// Runs before WIDTH, HEIGHT and the rects are assigned; it only needs the resource ids set
		// just above.
		updateButtonBmp(MotionEvent.ACTION_UP, DIRECTION_HALT);// set button to default image

		final Bitmap buttonBmp_ = BitmapFactory.decodeResource(context_.getResources(), defaultResId);
		final int offSet = 20;
		// A 100-pixel-wide bitmap gives a 120 by 120 view.
		WIDTH = buttonBmp_.getWidth() + offSet;
		HEIGHT = WIDTH;

		VIEW_RECT = new RectF(0f, 0f, (float) WIDTH, (float) (HEIGHT));
		// Integer math keeps the middle fifth; for a side of 120 the halt zone spans 48 to 72 on
		// each axis.
		HALT_RECT = new RectF(//
				(float) (WIDTH * 2 / 5), (float) (HEIGHT * 2 / 5), //
				(float) (WIDTH * 3 / 5), (float) (HEIGHT * 3 / 5));
		parent = parent_;
	}

	public boolean isDown() {
		return isDown;
	}

	public void setAlpha(int alpha_) {

		alpha = alpha_;
		final Drawable drawable = super.getBackground();
		drawable.setAlpha(alpha);
	}

	public void setPosition(int leftMargin, int bottomMargin) {

		if (parent != null) {
			parent.removeView(this);
		}

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.leftMargin = leftMargin;
		rlp.bottomMargin = bottomMargin;

		parent.addView(this, rlp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides the measured size with WIDTH by HEIGHT, whatever the parent's measure spec
		// asks for.
		super.setMeasuredDimension((int) VIEW_RECT.right, (int) VIEW_RECT.bottom);
	}

	@Override
	public int touch(int action_, float x_, float y_) {

		// x_ and y_ are expected in the parent's coordinates, since getMoveDirection subtracts
		// this view's left and top.
		super.touch(action_, x_, y_);

		final int direction_ = getMoveDirection(x_, y_);
		updateButtonBmp(action_, direction_);

		return direction_;
	}

	public boolean setHaltRange(float percent_) {

		final boolean success;

		// Only values strictly between 0 and 1 are accepted; on failure the halt zone is left as
		// it was.
		if (!(percent_ < 1f && percent_ > 0f)) {
			Log.e("KD", "DirectionButtons.setHaltRange : Out of Range");
			success = false;
		} else {
			// With percent 0.4 and a side of 120, left and top become 24 and right and bottom
			// become 24 + 48 = 72.
			HALT_RECT.left = (float) (WIDTH * percent_ / 2f);
			HALT_RECT.top = (float) (HEIGHT * percent_ / 2f);
			HALT_RECT.right = (float) (HALT_RECT.left + WIDTH * percent_);
			HALT_RECT.bottom = (float) (HALT_RECT.top + HEIGHT * percent_);

			success = true;
		}

		return success;
	}

	/**
	 * アクティブの時はアクションに応じて画像変更し,それ以外の場合は[default]画像を表示
	 * 
	 * @param action_
	 * @param direction_
	 */
	public void updateButtonBmp(int action_, int direction_) {

		final int id;
		// Only press and move actions show a direction image; up, cancel and any other action fall
		// back to the default.
		if (action_ == MotionEvent.ACTION_DOWN || action_ == MotionEvent.ACTION_MOVE) {
			switch (direction_) {
			case DIRECTION_DOWN:
				id = downResId;
				break;
			case DIRECTION_LEFT:
				id = leftResId;
				break;
			case DIRECTION_RIGHT:
				id = rightResId;
				break;
			case DIRECTION_UP:
				id = upResId;
				break;
			default:
				id = defaultResId;
				break;
			}
		} else {
			id = defaultResId;
		}
		final Drawable drawable = super.getResources().getDrawable(id);
		drawable.setAlpha(alpha);
		super.setBackgroundDrawable(drawable);

		// isDown is true exactly when a direction image was chosen, so a halt during a press also
		// counts as not down.
		isDown = id == defaultResId ? false : true;
	}

	/** Maps a touch point to a direction by splitting the view along its two diagonals. */
	private int getMoveDirection(float x_, float y_) {

		int direction = DIRECTION_HALT;
		// Converts the point to coordinates relative to the view's top-left corner.
		final float relX = x_ - super.getLeft();
		final float relY = y_ - super.getTop();

		// A point outside the view or inside the halt zone keeps DIRECTION_HALT.
		if (VIEW_RECT.contains(relX, relY) && !HALT_RECT.contains(relX, relY)) {

			// relY/relX < 1 means the point lies above the main diagonal, and relY/(WIDTH-relX) <
			// 1 means it lies above the anti-diagonal. Both give up, and neither gives down.
			// Points inside HALT_RECT are excluded above and stay halt.
			final boolean yDivX = relY / relX < 1f;
			// Worked case with a side of 120 at (100, 30): 30 / 100 = 0.3 is below 1 but 30 / 20 =
			// 1.5 is not, so the result is right.
			final boolean yDivXSubW = relY / (WIDTH - relX) < 1f;

			if (yDivX && yDivXSubW) {
				direction = DIRECTION_UP;
			} else if (yDivX && !yDivXSubW) {
				direction = DIRECTION_RIGHT;
			} else if (!yDivX && yDivXSubW) {
				direction = DIRECTION_LEFT;
			} else if (!yDivX && !yDivXSubW) {
				// A point exactly on a diagonal gives a ratio of 1, which is not below 1, so it
				// falls on the down-side answer for that test.
				direction = DIRECTION_DOWN;
			}
		}

		return direction;
	}
}
