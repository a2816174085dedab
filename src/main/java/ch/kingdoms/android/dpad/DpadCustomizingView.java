/*
 * Lets the user drag the direction pad, fire button and ability slot images around a fixed-size
 * view and read back where they ended up. Each button's placement lives in a Rect in screen
 * coordinates. Touch events move these Rects and onDraw paints from them. Positions passed in and
 * returned are measured from the bottom edge, so resetPositions and the get...Position methods
 * convert between the two using H.
 */
package ch.kingdoms.android.dpad;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import ch.android.api.ui.ChImageView;
import ch.android.api.util.Consts;
import ch.kingdoms.android.db.DBAdapter;

import com.openfeint.api.R;

/**
 * <pre>
 * Provide ability to customize dpad layout.(dpad, button, ability slot)
 * </pre>
 */
public class DpadCustomizingView extends ChImageView {

		// CONSTANTS

		final private int						W, H;
		/**
		 * Decoded once in the constructor; their sizes fix the width and height of each button's
		 * Rect.
		 */
		final private Bitmap					DIR_BMP, FIRE_BMP, SLOT_BMP;
		/**
		 * Copies of the constructor's positions, kept so resetPositions() can restore them after
		 * the user has dragged things around.
		 */
		final private Point						ORIGIN_DIR_POSITION, ORIGIN_FIRE_POSITION;
		final private Point[]					ORIGIN_SLOT_POSITIONS;
		/**
		 * Live screen-space bounds of each button; onDraw, getSelectedRect and the getters share
		 * these same instances, so changing one moves the drawn button.
		 */
		final private Rect						DIR_RECT, FIRE_RECT;
		final private Rect[]					SLOT_RECTS;
		final private Paint						PAINT;

		// FLAG & VARS

		private Rect							selectedRect;
		/**
		 * Last touch point, updated after every event so each ACTION_MOVE shifts by only the
		 * distance since the previous event.
		 */
		private int								previousX, previousY;

		/** Positions will be set by preferences */
		DpadCustomizingView(Context context, int w, int h, int alpha, int dirId, Point dirPosition, int fireId, Point firePosition, int slotId, Point[] slotPositions) {
				super(context);
				super.setBackgroundResource(R.drawable.padcustomize_bg);
				W = w;
				H = h;

				Resources res = getResources();
				DIR_BMP = BitmapFactory.decodeResource(res, dirId);
				FIRE_BMP = BitmapFactory.decodeResource(res, fireId);
				SLOT_BMP = BitmapFactory.decodeResource(res, slotId);

				// Points are copied so later changes to the caller's objects cannot alter the
				// defaults.
				ORIGIN_DIR_POSITION = new Point(dirPosition);
				ORIGIN_FIRE_POSITION = new Point(firePosition);
				ORIGIN_SLOT_POSITIONS = new Point[slotPositions.length];
				for (int i = 0; i < slotPositions.length; i++) {
						ORIGIN_SLOT_POSITIONS[i] = new Point(slotPositions[i]);
				}
				DIR_RECT = new Rect();
				FIRE_RECT = new Rect();
				SLOT_RECTS = new Rect[slotPositions.length];
				for (int i = 0; i < slotPositions.length; i++) {
						SLOT_RECTS[i] = new Rect();
				}

				DBAdapter dba = DBAdapter.getInstance();

				// The starting layout comes from the stored DBAdapter positions, not the
				// constructor arguments, which serve only as the reset defaults.
				resetPositions(dba.getDirPosition(), dba.getFirePosition(), dba.getSlotPositions());

				PAINT = new Paint();
				PAINT.setColor(Color.RED);
				// Opacity for all the bitmaps is likewise read from DBAdapter.
				PAINT.setAlpha(dba.getAlpha());

				selectedRect = null;

		}

		/** Get buttons(dir, fire, slot) alpha */
		public int getButtonsAlpha() {
				return PAINT.getAlpha();
		}

		/** Set buttons(dir, fire, slot) alpha. Affect immediately. */
		public void setButtonsAlpha(int v) {
				PAINT.setAlpha(v);
				invalidate();
		}

		/** Set positions of dpad, ability, and slot to default */
		public void resetPositions() {
				resetPositions(ORIGIN_DIR_POSITION, ORIGIN_FIRE_POSITION, ORIGIN_SLOT_POSITIONS);
		}

		public void resetPositions(Point dirPosition, Point firePosition, Point[] slotPositions) {
				// Converts bottom-origin positions to top-origin rects: with H = 480, position
				// (10, 20) and a 100x100 bitmap the rect is (10, 360, 110, 460).
				DIR_RECT.set(dirPosition.x, H - (dirPosition.y + DIR_BMP.getHeight()), dirPosition.x + DIR_BMP.getWidth(), H - dirPosition.y);
				FIRE_RECT.set(firePosition.x, H - (firePosition.y + FIRE_BMP.getHeight()), firePosition.x + FIRE_BMP.getWidth(), H - firePosition.y);
				// slotPositions may be shorter than SLOT_RECTS, leaving the extra rects unchanged,
				// but a longer array throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < slotPositions.length; i++) {
						SLOT_RECTS[i].set(slotPositions[i].x, H - (slotPositions[i].y + SLOT_BMP.getHeight()), slotPositions[i].x + SLOT_BMP.getWidth(), H - slotPositions[i].y);
				}
				invalidate();
				return;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// Replaces whatever the parent measured, so the view is always exactly W by H.
				super.setMeasuredDimension(W, H);
		}

		/*
		 * (non-Javadoc)
		 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

				switch (event.getAction()) {

						case MotionEvent.ACTION_DOWN:
								previousX = (int) event.getX();
								previousY = (int) event.getY();
								// A touch outside every button leaves selectedRect null, so the
								// following moves do nothing.
								selectedRect = getSelectedRect(previousX, previousY);
								if (Consts.DEBUG) Log.d("KD", "MotionEvent.ACTION_DOWN : " + (selectedRect == null ? "not selected" : "selected"));
								break;
						case MotionEvent.ACTION_UP:
								selectedRect = null;
								if (Consts.DEBUG) Log.d("KD", "MotionEvent.ACTION_MOVE : ");
								break;
						case MotionEvent.ACTION_MOVE:
								if (selectedRect != null) {
										// Delta since the last event: previous (50, 50) and
										// current (53, 48) shifts the rect 3 right and 2 up.
										int diffX = (int) (event.getX() - previousX);
										int diffY = (int) (event.getY() - previousY);
										selectedRect.left += diffX;
										selectedRect.top += diffY;
										selectedRect.right += diffX;
										selectedRect.bottom += diffY;
										if (Consts.DEBUG) Log.d("KD", "MotionEvent.ACTION_MOVE : MOVE : [" + diffX + ", " + diffY + "]");
								}
								break;

						default:
								break;
				}

				previousX = (int) event.getX();
				previousY = (int) event.getY();
				invalidate();
				// Returning true claims the gesture, so the view keeps receiving the move and up
				// events.
				return true;
		}

		/**
		 * Checks the direction pad, then fire, then slots in order, so where buttons overlap the
		 * earliest one is picked.
		 */
		private Rect getSelectedRect(int x, int y) {

				// current rects should be returned. not new rect.
				if (DIR_RECT.contains(x, y)) return DIR_RECT;
				if (FIRE_RECT.contains(x, y)) return FIRE_RECT;
				for (Rect r : SLOT_RECTS) {
						if (r.contains(x, y)) return r;
				}

				return null;
		}

		@Override
		protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);

				// Each bitmap is drawn at its rect's top-left corner with the shared PAINT, so
				// setButtonsAlpha changes all of them.
				canvas.drawBitmap(DIR_BMP, DIR_RECT.left, DIR_RECT.top, PAINT);
				canvas.drawBitmap(FIRE_BMP, FIRE_RECT.left, FIRE_RECT.top, PAINT);
				for (int i = 0; i < SLOT_RECTS.length; i++) {
						canvas.drawBitmap(SLOT_BMP, SLOT_RECTS[i].left, SLOT_RECTS[i].top, PAINT);
				}
		}

		/*
		 * (non-Javadoc)
		 * @see ch.android.api.ui.ChImageView#releaseRsources()
		 */
		@Override
		public void releaseRsources() {
				super.releaseRsources();
		}

		/**
		 * Returns the live rect, not a copy; changing it moves the drawn button.
		 */
		public Rect getDirRect() {
				return DIR_RECT;
		}

		public Point getDirPosition() {
				// Inverse of resetPositions: rect bottom 460 with H = 480 gives y = 20.
				return new Point(DIR_RECT.left, H - DIR_RECT.bottom);
		}

		public Rect getFireRect() {
				return FIRE_RECT;
		}

		public Point getFirePosition() {
				return new Point(FIRE_RECT.left, H - FIRE_RECT.bottom);
		}

		public Rect[] getSlotRects() {
				return SLOT_RECTS;
		}

		public Point[] getSlotPositions() {
				// Fresh Points on each call, so callers may keep or change them without affecting
				// the view.
				Point[] ret = new Point[SLOT_RECTS.length];
				for (int i = 0; i < ret.length; i++) {
						ret[i] = new Point(SLOT_RECTS[i].left, H - SLOT_RECTS[i].bottom);
				}
				return ret;
		}

}
