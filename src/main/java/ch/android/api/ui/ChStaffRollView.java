/*
 * Renders a vertically scrolling credits roll that fills the screen, moving its lines upward by a
 * fixed step on each call to update(). The constructor fills the list of lines from string
 * resources, derives a per-update scroll step from the screen height, the total text height and
 * the frame count, and places the first line at the bottom edge. Each update() lowers startY and
 * invalidates, and onDraw then paints each line at startY plus its row offset. The roll spans
 * exactly totalFrame updates.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;

import com.openfeint.api.R;

import java.util.ArrayList;

public class ChStaffRollView extends ChImageView {

	private final DisplayInfo di;

	private final int TEXT_X;
	private final int HEIGHT;

	private final int FONT_SIZE;

	private final ArrayList<StaffText> staffTexts;

	/**
	 * Pixels scrolled per update, chosen so that after totalFrame updates the whole text block has
	 * moved from the bottom edge to fully above the top. For example, a height of 800, 25 lines
	 * and FONT_SIZE 40 give (800 + 1000) / 360 = 5 px per frame for 360 frames. The division is in
	 * float, so a totalFrame of zero yields an infinite step rather than an exception.
	 */
	private float DISP_PER_UPDATE;

	private final int TOTAL_TEXT_HEIGHT;

	private int currentIndex;

	private float startY;

	public ChStaffRollView(final Context context, final DisplayInfo _di,
			final int totalFrame) {
		super(context);
		di = _di;
		staffTexts = new ArrayList<StaffText>();
		// Must run before TOTAL_TEXT_HEIGHT is computed, because that value reads the list size.
		initStaffs();
		// The row pitch is the normal text size plus 10 dp of spacing, and it is also used as the
		// height of each line.
		FONT_SIZE = TextPaints.getNormalSize() + (int) (di.density * 10);
		TOTAL_TEXT_HEIGHT = staffTexts.size() * FONT_SIZE;
		DISP_PER_UPDATE = (float) (di.heightPixels + TOTAL_TEXT_HEIGHT)/ totalFrame;
		currentIndex = 0;
		startY = di.heightPixels;
		HEIGHT = di.heightPixels;
		TEXT_X = di.widthPixels/2;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure specs and always takes the full display size from
		// DisplayInfo.
		super.setMeasuredDimension(di.widthPixels, di.heightPixels);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		int y;
		// Draws from currentIndex onward, with each line at the horizontal midpoint. Lines whose
		// baseline is above the bottom edge are drawn, even when they are already off the top,
		// because the canvas clips them. The loop stops at the first line that has not yet risen
		// into view, since every later line is lower still.
		for (int i = currentIndex, size = staffTexts.size(); i < size; i++) {
			y = (int) (startY + FONT_SIZE * i);
			if (y < HEIGHT) {
				StaffText staff = staffTexts.get(i);
				canvas.drawText(staff.text, TEXT_X, y, staff.textPaint);
			}else if(y + FONT_SIZE < 0){
				currentIndex=i+1;
			}else{
				break;
			}
			
		}
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();
	}

	public void update() {
		// The caller drives the animation: each call moves the text up by one step and requests a
		// redraw, with no end check here.
		startY -= DISP_PER_UPDATE;
		invalidate();
	}

	/**
	 * Pairs one credit line with the paint it is drawn with. Title paints and name paints are
	 * shared objects, so changing one recolors every line that uses it.
	 */
	private class StaffText {
		public String text;
		public Paint textPaint;

		public StaffText(String _text, Paint _textPaint) {
			super();
			text = _text;
			textPaint = _textPaint;
		}
	}

	private void initStaffs() {
		final Paint namePaint = TextPaints.getDefault();
		// A separate getDefault() result is taken for titles so that only this paint is turned
		// cyan and name lines keep the default color.
		final Paint titlePaint = TextPaints.getDefault();

		titlePaint.setColor(Color.CYAN);
		final Resources res = getResources();
		staffTexts.add(new StaffText(res.getString(R.string.staffroll009), titlePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll010), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll011), titlePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll012), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll013), titlePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll014), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll015), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll016), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll017), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll018), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll019), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll020), titlePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll021), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll022), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll023), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll024), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll025), titlePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll026), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll027), titlePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll028), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll029), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll030), titlePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll031), namePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll032), titlePaint));
		staffTexts.add(new StaffText(res.getString(R.string.staffroll033), namePaint));
	}

}
