/*
 * Draws a fixed-size status panel for a hero: a background, a class label image, level and
 * experience percentage, money and cash with icons, and HP/SP/TP as text plus bar images. All
 * positions are dp offsets scaled by density once in the constructor, and the bitmaps are decoded
 * there as well. setHeroStatus supplies the data and swaps the class image when the job changes.
 * updateHpSpTp adjusts the bar rectangles and redraws, and onDraw paints nothing until a status
 * has been set.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.data.HeroStatus;

import com.openfeint.api.R;

public class ChStatusInfoView extends ChPointView {
	private final Paint TXT_PAINT = TextPaints.getDefault();
	private final Paint LEFT_TXT_PAINT = TextPaints.getLeftAlign();

	private HeroStatus heroStat;

	private final int CLASS_LEFT;
	private final int CLASS_TOP;

	private final int LV_LEFT;
	private final int LV_TOP;

	private final int EXP_LEFT;
	private final int EXP_TOP;

	private final int MONEY_LEFT;
	private final int MONEY_TOP;

	private final int CASH_LEFT;
	private final int CASH_TOP;

	private final int HP_LEFT;
	private final int HP_TOP;

	private final int SP_LEFT;
	private final int SP_TOP;

	private final int TP_LEFT;
	private final int TP_TOP;

	private final int HP_TEXT_LEFT;
	private final int HP_TEXT_TOP;

	private final int SP_TEXT_LEFT;
	private final int SP_TEXT_TOP;

	private final int TP_TEXT_LEFT;
	private final int TP_TEXT_TOP;

	private final Bitmap f_bgBmp;
	private Bitmap classBmp;
	private final Bitmap f_moneyBmp;
	private final Bitmap f_cashBmp;

	private final int MONEY_TEXT_LEFT;
	private final int MONEY_TEXT_TOP;

	private final int CASH_TEXT_LEFT;
	private final int CASH_TEXT_TOP;

	private final Bitmap f_hpBmp;
	private final Bitmap f_spBmp;
	private final Bitmap f_tpBmp;

	private final Rect f_hpSrcRect;
	private final Rect f_mpSrcRect;
	private final Rect f_tpSrcRect;

	private final Rect f_hpDstRect;
	private final Rect f_mpDstRect;
	private final Rect f_tpDstRect;

	public ChStatusInfoView(final Context context, final float _density,
			final HeroStatus _heroStatus) {
		super(context, _density);

		CLASS_LEFT = (int) (5 * _density);
		CLASS_TOP = (int) (2 * _density);

		LV_LEFT = (int) (100 * _density);
		// The level and experience baselines sit one text-size below the class image top, so they
		// line up with the first row.
		LV_TOP = (int) (CLASS_TOP + TXT_PAINT.getTextSize());

		EXP_LEFT = (int) (160 * _density);
		EXP_TOP = (int) (CLASS_TOP + TXT_PAINT.getTextSize());

		MONEY_LEFT = (int) (5 * _density);
		MONEY_TOP = (int) (17 * _density);

		CASH_LEFT = (int) (100 * _density);
		CASH_TOP = MONEY_TOP;

		HP_LEFT = (int) (125 * _density);
		// At density 2 the HP bar starts at (250, 74), and the SP and TP bars follow 18 dp lower
		// each in the same column.
		HP_TOP = (int) (37 * _density);

		SP_LEFT = HP_LEFT;
		SP_TOP = (int) (55 * _density);

		TP_LEFT = HP_LEFT;
		TP_TOP = (int) (73 * _density);

		HP_TEXT_LEFT = (int) (80 * _density);
		HP_TEXT_TOP = (int) (43 * _density);

		SP_TEXT_LEFT = HP_TEXT_LEFT;
		SP_TEXT_TOP = (int) (63 * _density);

		TP_TEXT_LEFT = HP_TEXT_LEFT;
		TP_TEXT_TOP = (int) (83 * _density);

		final Resources res = context.getResources();

		f_bgBmp = BitmapFactory.decodeResource(res, R.drawable.status_info2);
		// Placeholder class image. The first setHeroStatus call always replaces it, because
		// heroStat is still null then.
		classBmp = BitmapFactory.decodeResource(res, R.drawable.warrior);
		f_moneyBmp = BitmapFactory.decodeResource(res, R.drawable.money_icon);
		f_cashBmp = BitmapFactory.decodeResource(res, R.drawable.cash_icon);

		// The money text starts 3 dp to the right of the icon. Its baseline is one text-size minus
		// 1 dp below the icon top.
		MONEY_TEXT_LEFT = MONEY_LEFT + f_moneyBmp.getWidth()
				+ (int) (_density * 3);
		MONEY_TEXT_TOP = (int) (MONEY_TOP + TXT_PAINT.getTextSize() - (_density * 1));

		CASH_TEXT_LEFT = CASH_LEFT + f_cashBmp.getHeight()
				+ (int) (_density * 3);
		CASH_TEXT_TOP = (int) (CASH_TOP + TXT_PAINT.getTextSize() - (_density * 1));

		f_hpBmp = BitmapFactory.decodeResource(res, R.drawable.hp_bar);
		f_spBmp = BitmapFactory.decodeResource(res, R.drawable.mp_bar);
		f_tpBmp = BitmapFactory.decodeResource(res, R.drawable.tp_bar);

		// The source and destination rects start as the full bar bitmap. updateRects is given
		// these rects together with each bar's max and current values.
		f_hpSrcRect = new Rect(0, 0, f_hpBmp.getWidth(), f_hpBmp.getHeight());
		f_mpSrcRect = new Rect(0, 0, f_spBmp.getWidth(), f_spBmp.getHeight());
		f_tpSrcRect = new Rect(0, 0, f_tpBmp.getWidth(), f_tpBmp.getHeight());

		f_hpDstRect = new Rect(HP_LEFT, HP_TOP, HP_LEFT + f_hpBmp.getWidth(),
				HP_TOP + f_hpBmp.getHeight());
		f_mpDstRect = new Rect(SP_LEFT, SP_TOP, SP_LEFT + f_spBmp.getWidth(),
				SP_TOP + f_spBmp.getHeight());
		f_tpDstRect = new Rect(TP_LEFT, TP_TOP, TP_LEFT + f_tpBmp.getWidth(),
				TP_TOP + f_tpBmp.getHeight());
	}

	public void setHeroStatus(final HeroStatus status) {
		// Decoding is skipped when the job has not changed, so only the status reference is
		// replaced.
		if (heroStat != null && heroStat.getJob() == status.getJob()) {
			heroStat = status;
		} else {
			// The old class image is recycled before a new one is decoded, which releases its
			// pixel memory right away.
			if (classBmp != null && !classBmp.isRecycled()) {
				classBmp.recycle();
			}

			heroStat = status;
			switch (heroStat.getJob()) {
			case 0:
				classBmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.class_knight_txt);
				break;
			case 1:
				classBmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.class_warrior_txt);
				break;
			case 2:
				classBmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.class_archer_txt);
				break;
			case 3:
				classBmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.class_wizard_txt);
				break;
			// Jobs outside 0 to 3 leave no class image, and onDraw then skips it.
			default:
				classBmp = null;
			}
		}
	}

	public void updateHpSpTp() {
		if (heroStat != null) {
			updateRects(f_hpSrcRect, f_hpDstRect, f_hpBmp,
					heroStat.getMaxHp(), heroStat.getHp());
			updateRects(f_mpSrcRect, f_mpDstRect, f_spBmp,
					heroStat.getMaxSp(), heroStat.getSp());
			updateRects(f_tpSrcRect, f_tpDstRect, f_tpBmp,
					heroStat.getMaxTp(), heroStat.getTp());
		}
		// Invalidates even without a status, so the view still redraws.
		invalidate();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The panel's size comes from the background bitmap alone, and the parent's specs are not
		// used for the final size.
		setMeasuredDimension(f_bgBmp.getWidth(), f_bgBmp.getHeight());
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (heroStat != null) {
			canvas.drawBitmap(f_bgBmp, 0, 0, null);

			if (classBmp != null && !classBmp.isRecycled()) {
				canvas.drawBitmap(classBmp, CLASS_LEFT, CLASS_TOP, null);
			}
			canvas.drawText("LV . " + heroStat.getLevel(), LV_LEFT, LV_TOP,
					LEFT_TXT_PAINT);

			// Experience is shown as an integer percentage, and a zero maximum is skipped to avoid
			// integer division by zero. For example, exp 45 of 200 gives 4500 / 200 = 22, shown as
			// "Exp : 22%".
			if (heroStat.getMaxExp() != 0) {
				canvas.drawText("Exp : " + heroStat.getExp() * 100
						/ heroStat.getMaxExp() + "%", EXP_LEFT, EXP_TOP,
						LEFT_TXT_PAINT);
			}

			canvas.drawBitmap(f_moneyBmp, MONEY_LEFT, MONEY_TOP, null);
			canvas.drawText(String.valueOf(heroStat.getMoney()), MONEY_TEXT_LEFT,
					MONEY_TEXT_TOP, LEFT_TXT_PAINT);

			canvas.drawBitmap(f_cashBmp, CASH_LEFT, CASH_TOP, null);
			canvas.drawText(String.valueOf(heroStat.getCashPoints()), CASH_TEXT_LEFT,
					CASH_TEXT_TOP, LEFT_TXT_PAINT);

			canvas.drawText(new StringBuilder()
					.append(heroStat.getHp()).append(" / ")
					.append(heroStat.getMaxHp()).toString(), HP_TEXT_LEFT,
					HP_TEXT_TOP, TXT_PAINT);
			canvas.drawText(new StringBuilder()
					.append(heroStat.getSp()).append(" / ")
					.append(heroStat.getMaxSp()).toString(), SP_TEXT_LEFT,
					SP_TEXT_TOP, TXT_PAINT);
			canvas.drawText(new StringBuilder()
					.append(heroStat.getTp()).append(" / ")
					.append(heroStat.getMaxTp()).toString(), TP_TEXT_LEFT,
					TP_TEXT_TOP, TXT_PAINT);

			// The bars are drawn last, after all the text, using the rects last set by
			// updateHpSpTp.
			canvas.drawBitmap(f_hpBmp, f_hpSrcRect, f_hpDstRect, null);
			canvas.drawBitmap(f_spBmp, f_mpSrcRect, f_mpDstRect, null);
			canvas.drawBitmap(f_tpBmp, f_tpSrcRect, f_tpDstRect, null);
		}
	}

	@Override
	public void releaseRsources() {
		super.releaseRsources();

		// Skips null or already recycled bitmaps, so calling this twice is harmless. Only classBmp
		// is checked for recycling in onDraw, so the view must not be drawn after this call.
		for (final Bitmap bmp : new Bitmap[] { f_bgBmp, classBmp, f_moneyBmp,
				f_hpBmp, f_spBmp, f_tpBmp }) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

}
