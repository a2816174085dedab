/*
 * Draws a hero status panel: HP, MP and TP bars over a background image, translucent preview
 * segments after the HP and MP bars, the level number, a buff icon slot, up to three alarm icons
 * and, for one hero job, a face image. Callers push data in through setMaxPoint, setPoint,
 * checkPointsExisting, setBuff and setBuffBlink, which only change fields and rects. onDraw then
 * paints from that state. setMaxPoint and setPoint both hand the current and maximum values of a
 * bar to updateRects, so the drawn bars depend on both calls.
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
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;

import com.openfeint.api.R;

public class ChHeroMpHpTpView extends ChPointView {
	
private final Paint TXT_PAINT = TextPaints.getDefault();
	private final int STAT_POINT = 6; 
	private final int A_SKILL_POINT = 7;
	private final int B_SKILL_POINT = 8;
	/**
	 * Only indexes STAT_POINT to B_SKILL_POINT (6 to 8) are read or written as alarm flags;
	 * indexes 0 to 5 of iconBmps are buff icons chosen by buffIndex instead.
	 */
	private boolean icons[] = new boolean[9];
	private Bitmap iconBmps[] = new Bitmap[9]; 
	/**
	 * -1 means no buff slot is drawn or reserved in the icon row.
	 */
	private int buffIndex = -1;
	private boolean isBlink = false;
	private int m_lv, m_maxHp, m_hp, m_mp, m_maxMp, m_tp, m_maxTp;
	private boolean isMihael;
	
	private final float f_density;
	private final int LV_LEFT, LV_TOP;
	private final int HP_LEFT, HP_TOP;
	private final int MP_LEFT, MP_TOP;
	private final int TP_LEFT, TP_TOP;
	
	private final int STAT_X, STAT_Y;
	private final int TERM_H, TERM_W;
	
	private final Bitmap f_bgBmp;
	private final Bitmap f_hpBmp;
	private final Bitmap f_mpBmp;
	private final Bitmap f_tpBmp;
	private final Rect f_hpSrcRect;
	private final Rect f_mpSrcRect;
	private final Rect f_tpSrcRect;

	private final Rect f_hpDstRect;
	private final Rect f_mpDstRect;
	private final Rect f_tpDstRect;

	private final Rect f_perHpSrcRect;
	private final Rect f_perSpSrcRect;
	private final Rect f_perHpRect;
	private final Rect f_perSpRect;
	
	private final Paint f_perPaint;
	
	private final int FACE_X, FACE_Y;
	private final Bitmap charlesFaceBmp;
	
	public ChHeroMpHpTpView(Context context, float _density) {
		super(context, _density);
		// Every position below is a base offset times density, e.g. density 1.5 gives LV_LEFT 57
		// and LV_TOP 93.
		final float density = f_density = _density;		
		Resources res = context.getResources();

		LV_LEFT = (int)(density * 38);
		LV_TOP = (int)(density * 62);

		HP_LEFT = (int)(density * 58);
		HP_TOP = (int)(density * 10);

		MP_LEFT = HP_LEFT;
		MP_TOP = (int)(density * 24);
		
		TP_LEFT = HP_LEFT;
		TP_TOP = (int)(density * 39);
		
		iconBmps[0] = BitmapFactory.decodeResource(res, R.drawable.buff_atr);
		iconBmps[1] = BitmapFactory.decodeResource(res, R.drawable.buff_agi);
		iconBmps[2] = BitmapFactory.decodeResource(res, R.drawable.buff_crt);
		iconBmps[3] = BitmapFactory.decodeResource(res, R.drawable.buff_def);
		iconBmps[4] = BitmapFactory.decodeResource(res, R.drawable.buff_atk);
		iconBmps[5] = BitmapFactory.decodeResource(res, R.drawable.buff_crazy);
		
		STAT_X = (int)(density * 70);
		STAT_Y = (int)(density * 54);
		TERM_H = TERM_W = (int)(density * 20);
		
		iconBmps[STAT_POINT] = BitmapFactory.decodeResource(res, R.drawable.stat_alarm);		
		iconBmps[A_SKILL_POINT] = BitmapFactory.decodeResource(res, R.drawable.askill_alarm);
		iconBmps[B_SKILL_POINT] = BitmapFactory.decodeResource(res, R.drawable.bskill_alarm);

		f_bgBmp = BitmapFactory.decodeResource(res, R.drawable.hero_hpmp);
		
		f_hpBmp = BitmapFactory.decodeResource(res, R.drawable.hp_bar);
		f_mpBmp = BitmapFactory.decodeResource(res, R.drawable.mp_bar);
		f_tpBmp = BitmapFactory.decodeResource(res, R.drawable.tp_bar);
		
		f_hpSrcRect = new Rect(0, 0, f_hpBmp.getWidth(), f_hpBmp.getHeight());
		f_mpSrcRect = new Rect(0, 0, f_mpBmp.getWidth(), f_mpBmp.getHeight());
		f_tpSrcRect = new Rect(0, 0, f_tpBmp.getWidth(), f_tpBmp.getHeight());

		f_hpDstRect = new Rect(HP_LEFT, HP_TOP, HP_LEFT 
        		+ f_hpBmp.getWidth(), HP_TOP + f_hpBmp.getHeight());
		f_mpDstRect = new Rect(MP_LEFT, MP_TOP, MP_LEFT 
        		+ f_mpBmp.getWidth(), MP_TOP + f_mpBmp.getHeight());

		f_tpDstRect = new Rect(TP_LEFT, TP_TOP, TP_LEFT 
        		+ f_tpBmp.getWidth(), TP_TOP + f_tpBmp.getHeight());

		//pre points' rects
		f_perHpSrcRect = new Rect(0, f_hpSrcRect.top, 0, f_hpSrcRect.bottom);
		f_perSpSrcRect = new Rect(0, f_mpSrcRect.top, 0, f_mpSrcRect.bottom);
		f_perHpRect = new Rect(0, HP_TOP, 0, HP_TOP + f_hpBmp.getHeight());
		f_perSpRect = new Rect(0, MP_TOP, 0, MP_TOP + f_mpBmp.getHeight());
		f_perPaint = new Paint();		
		// Half transparent, so the preview segment reads as a faint extension of the solid bar.
		f_perPaint.setAlpha(128);
		
		FACE_X = (int)(density * 2);
		FACE_Y = (int)(density * 3);
		
		charlesFaceBmp = BitmapFactory.decodeResource(res, R.drawable.carl_01);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view always takes the background bitmap's size, whatever the measure specs ask for.
        setMeasuredDimension(f_bgBmp.getWidth(), f_bgBmp.getHeight());
    }

	/**
	 * Only changed maxima trigger updateRects, which gets the new maximum together with the
	 * current value stored by setPoint.
	 */
	public void setMaxPoint(int _lv, int _hp, int _mp, int _tp) {
		if (m_lv != _lv) {
			m_lv = _lv;
		}
		if (m_maxHp != _hp) {
			m_maxHp = _hp;
			updateRects(f_hpSrcRect, f_hpDstRect, f_hpBmp, 
					m_maxHp, m_hp);
		}
		if (m_maxMp != _mp) {			
			m_maxMp = _mp;
			updateRects(f_mpSrcRect, f_mpDstRect, f_mpBmp, 
					m_maxMp, m_mp);
		}
		if (m_maxTp != _tp) {
			m_maxTp = _tp;
			updateRects(f_tpSrcRect, f_tpDstRect, f_tpBmp, 
					m_maxTp, m_tp);
		}
	}
	
	/**
	 * perHp and perSp are extra amounts shown after the current HP and MP as preview segments;
	 * values of 0 or less hide them.
	 */
	public void setPoint(int _hp, final int perHp, int _mp, final int perSp, int _tp) {		
		
		//HP
		if (m_hp != _hp) {
			m_hp = _hp;
			updateRects(f_hpSrcRect, f_hpDstRect, f_hpBmp, 
					m_maxHp, m_hp);
		}
		//PRE HP
		if (perHp > 0) {	
			// The preview width is scaled to the bar. For example, a 100 px bar, perHp 30 and
			// maxHp 200 give 15 px.
			final int w = (int)(f_hpBmp.getWidth() * perHp / (float)m_maxHp);
			// The segment is cut from the bitmap, and placed on screen, starting where the current
			// HP bar ends, so it directly extends it.
			f_perHpSrcRect.left = f_hpSrcRect.right;
			f_perHpSrcRect.right = f_perHpSrcRect.left + w;
			
			f_perHpRect.left = f_hpDstRect.right;
			f_perHpRect.right = f_perHpRect.left + w;
		} else {
			// Collapsing the width to zero makes the left < right test in onDraw skip the HP
			// preview.
			f_perHpRect.right = f_perHpRect.left;
		}
		
		//MP
		if (m_mp != _mp) {			
			m_mp = _mp;
			updateRects(f_mpSrcRect, f_mpDstRect, f_mpBmp, 
					m_maxMp, m_mp);
		}
		//PRE MP
		if (perSp > 0) {
			int w = (int)(f_mpBmp.getWidth() * perSp / (float)m_maxMp);
			f_perSpSrcRect.left = f_mpSrcRect.right;
			f_perSpSrcRect.right = f_perSpSrcRect.left + w;
			
			f_perSpRect.left = f_mpDstRect.right;
			f_perSpRect.right = f_perSpRect.left + w;
			
		} else {
			f_perSpRect.right = f_mpDstRect.left;
		}

		//TP
		if (m_tp != _tp) {
			m_tp = _tp;
			updateRects(f_tpSrcRect, f_tpDstRect, f_tpBmp, 
					m_maxTp, m_tp);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//BACK
		canvas.drawBitmap(f_bgBmp, 0, 0, null);
		
		//PRE HP
		if (f_perHpRect.left < f_perHpRect.right) {
			f_perPaint.setColor(0xFFFF0000);
			f_perPaint.setAlpha(128);
			canvas.drawBitmap(f_hpBmp, f_perHpSrcRect, f_perHpRect, f_perPaint);
		}
		//HP
		canvas.drawBitmap(f_hpBmp, f_hpSrcRect, f_hpDstRect, null);
		
		//PRE SP		
		if (f_perSpRect.left < f_perSpRect.right) {
			f_perPaint.setColor(0xFF0000FF);
			f_perPaint.setAlpha(128);
			canvas.drawBitmap(f_mpBmp, f_perSpSrcRect, f_perSpRect, f_perPaint);
		}
		//SP
		canvas.drawBitmap(f_mpBmp, f_mpSrcRect, f_mpDstRect, null);
		
		//TP
		canvas.drawBitmap(f_tpBmp, f_tpSrcRect, f_tpDstRect, null);
		
		//LV
		canvas.drawText(String.valueOf(m_lv), 
				LV_LEFT, LV_TOP, TXT_PAINT);
		
		
		//Alarm Icons
		int x = STAT_X;
		int y = STAT_Y;
		int icnCnt = 0;
		
		// An active buff always takes the first slot, even while blinked off, so the alarm icons
		// do not shift as it blinks.
		if (buffIndex > -1) {
			if (isBlink && buffIndex < iconBmps.length) {
				canvas.drawBitmap(iconBmps[buffIndex], x, y, null);
			}
			x += TERM_W;
			++icnCnt;
		}
		
		for (int i = STAT_POINT; i < icons.length; ++i) {
			if (icons[i]) {
				canvas.drawBitmap(iconBmps[i], x, y, null);
				x += TERM_W;
				++icnCnt;
			}
			if (icnCnt == 4) {
				y += TERM_H;
			}
		}
		
		//Charles
		if (!isMihael) {
			canvas.drawBitmap(charlesFaceBmp, FACE_X, FACE_Y, null);
		}
	}
	
	@Override
	public void releaseRsources() {
		super.releaseRsources();
		// The isRecycled guards let this run more than once; the view should not be drawn after
		// these bitmaps are recycled.
		if (!f_bgBmp.isRecycled()) {
			f_bgBmp.recycle();
		}
		if (!f_hpBmp.isRecycled()) {
			f_hpBmp.recycle();
		}
		if (!f_mpBmp.isRecycled()) {
			f_mpBmp.recycle();
		}
		if (!f_tpBmp.isRecycled()) {
			f_tpBmp.recycle();
		}
	}
	
	/**
	 * Reads hero data from the native side and turns each nonzero point count into an alarm flag
	 * for onDraw.
	 */
	public void checkPointsExisting() {
		HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
		icons[STAT_POINT] = (hero.getStatPoints() > 0);
		icons[A_SKILL_POINT] = (hero.getActiveSkillAddPoint() > 0);
		icons[B_SKILL_POINT] = (hero.getBuffSkillAddPoint() > 0);
		
		if (hero.getJob() == 5) {
			isMihael = false;
		} else {
			isMihael = true;
		}
	}
	
	public void setBuff(final int index, final boolean isOn) {
		if (isOn) {
			buffIndex = index;
			isBlink = true;
		} else {
			buffIndex = -1;
			isBlink = false;
		}
	}
	
	/**
	 * index is ignored; this only toggles visibility of whatever buff setBuff last set.
	 */
	public void setBuffBlink(final int index, boolean isBlink) {
		this.isBlink = isBlink;
	}
  
}
