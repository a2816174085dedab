/*
 * Shows the two rows of quick slots, A and B, and lets the player drop one entry, identified by
 * TYPE and NUM, into a slot by tapping it. Each row is a QuickSlots view that reads its QSlot
 * array from the native quick-slot data and draws the slot icons. On a tap it moves the entry into
 * the touched slot and clears the slot that held it before. Edits change the QSlot objects in
 * place, and nothing reaches native code until the close button is tapped. Then onClick closes the
 * popup and writes each row's slot states back.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.util.Consts;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.QuickSlotsData;

import com.adview.R;

public class ChPopUpQuickSlot extends ChPopUpView implements
		View.OnClickListener {
	/**
	 * Hero, inventory and quick-slot data are fetched from native code as field initializers, so
	 * they are ready before the constructor body builds the rows.
	 */
	private final HeroStatus HERO = NdkUiEventManager.callNativeGetHeroInfo();
	private final Inven.Item[] ITEMNS = NdkUiEventManager.callNativeGetInven()
			.getItems();
	private final QuickSlotsData QUICK_SLOTS_DATA = NdkUiEventManager
			.callNativeGetQuickSlotsData();
	private final DisplayInfo DI;
	/**
	 * TYPE and NUM identify the entry being placed; a slot whose type and check number match them
	 * starts out selected.
	 */
	private final int TYPE;
	private final int NUM;

	public ChPopUpQuickSlot(Context context, final DisplayInfo _di,
			int _bgBmpId, final int _type, final int _num) {
		super(context, _di, _bgBmpId, true);
		DI = _di;
		super.setBackgroundResource(_bgBmpId);

		TYPE = _type;
		NUM = _num;
		// Both rows share the same TYPE and NUM but get different backgrounds, and each row keeps
		// its own selected slot.
		A_SLOT = new QuickSlots(context, QUICK_SLOTS_DATA.getSlotA(),
				R.drawable.uyun_jump);
		B_SLOT = new QuickSlots(context, QUICK_SLOTS_DATA.getSlotB(),
				com.openfeint.api.R.drawable.bquickslots);

		CLOSE_BTN = new ChImageButton(context,
				com.openfeint.api.R.drawable.close_btn,
				com.openfeint.api.R.drawable.close_btn);
		// onClick switches on this id to recognise the close button; the popup itself is also
		// registered as listener below, but its id falls to the default case.
		CLOSE_BTN.setId(10052);
		CLOSE_BTN.setOnClickListener(this);

		super.setOnClickListener(this);

		// m_layout is only assigned in getBtnsView, so the rows and close button are attached only
		// if that has already run.
		if (m_layout != null) {
			ChLinearLayout llayout = new ChLinearLayout(context);
			llayout.setOrientation(ChLinearLayout.VERTICAL);

			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Offsets are written in density-independent units and scaled by DI.density; at
			// density 2, 7 becomes 14 pixels.
			llp1.setMargins(0, (int) (DI.density * 7), 0,
					(int) (DI.density * 7));
			llayout.addView(A_SLOT, llp1);

			LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			llp2.setMargins(0, (int) (DI.density * 3), 0, 0);
			llayout.addView(B_SLOT, llp2);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rlp.topMargin = (int) (DI.density * 35);
			rlp.addRule(RelativeLayout.ALIGN_TOP);
			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// The vertical pair of rows sits 35 units below the top, centred horizontally, while
			// the close button goes to the top-right corner with its own margins.
			m_layout.addView(llayout, rlp);

			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			rlp2.topMargin = (int) (_di.density * 14);
			rlp2.rightMargin = (int) (_di.density * 12);

			m_layout.addView(CLOSE_BTN, rlp2);
		}

	}

	private ChRelativeLayout m_layout;
	/**
	 * One row of slot positions drawn over a background image; a touch picks a slot by its x
	 * position, and onDraw paints each slot's icon at a fixed centre.
	 */
	private class QuickSlots extends ChImageView implements View.OnTouchListener {
		/**
		 * Horizontal icon centres for six positions; onDraw indexes this with the slot index, so a
		 * row must not hold more slots than entries here.
		 */
		private final int[] CENTER_XS = { 
				(int) (DI.density * 63), (int) (DI.density * 117),
				(int) (DI.density * 170), (int) (DI.density * 222),
				(int) (DI.density * 275), (int) (DI.density * 328) };
		private final int ICON_START_X = (int) (DI.density * 45);
		private final int ICON_CENTER_Y = (int) (DI.density * 22);
		private final int ICON_WITDH = (int) (DI.density * 52);
		/**
		 * SLOTS is the QSlot array from the native data and is edited in place; m_icons and
		 * isAvailables run parallel to it, and m_selectedIndex is the slot holding TYPE and NUM,
		 * or -1 if none.
		 */
		private final QuickSlotsData.QSlot[] SLOTS;
		private Bitmap[] m_icons;
		private boolean[] isAvailables;
		private int m_selectedIndex;

		private final int clipSize;
		private Paint ciclePaint;
		private int radius;

		public QuickSlots(Context context, QuickSlotsData.QSlot[] _slots,
				int _bgResId) {
			super(context);
			super.setBackgroundResource(_bgResId);
			SLOTS = _slots;
			m_icons = new Bitmap[SLOTS.length];
			isAvailables = new boolean[SLOTS.length];
			
			super.setOnTouchListener(this);
			
			m_selectedIndex = -1;
			if (Consts.DEBUG) {
				Log.d("KD", "SLOTS.length:"+SLOTS.length+"m_icons.length:" + m_icons.length);
			}
			// Only slots with a state above 0 get an icon at start; if several slots match TYPE
			// and NUM, the last one becomes the selection.
			for (int i = 0; i < SLOTS.length; ++i) {
				if (SLOTS[i].getSlotState() > 0) {
					final int index;
					if (SLOTS[i].getType() == 2) {
						index = SLOTS[i].getChkNum();
					} else {
						index = SLOTS[i].getChkNum();
					}
					
					if (TYPE == SLOTS[i].getType() && NUM == index) {
						m_selectedIndex = i;
					}
					setIcon(i, SLOTS[i].getType(), index,
							SLOTS[i].getSlotState());
				}
			}
			
			// clipSize, ciclePaint and radius are only used by onDraw to shade unavailable icons
			// with a half-transparent red circle.
			clipSize = (int) (DI.density * 38);
			ciclePaint = new Paint();
			ciclePaint.setColor(Color.RED);
			ciclePaint.setAlpha(128);
			radius = (int) (DI.density * 19);
			invalidate();
		}

		public void setSlot(final int _x) {
			// Integer division maps x to a slot: at density 1, x = 150 gives (150 - 45) / 52 = 2.
			// Division truncates toward zero, so x from -6 to 44 also gives slot 0, and only
			// results below 0 or at SLOTS.length and above are dropped.
			final int index = (_x - ICON_START_X) / ICON_WITDH;
			if (index > -1 && index < SLOTS.length) {
				setSlot(index, TYPE, NUM, SLOTS[index].getSlotState());
			}
		}

		private void setSlot(final int _index, final int _type, final int _num,
				final byte _state) {
			// Moving the entry clears the slot that held it before: its icon is recycled and its
			// state set to 0, which onClick later sends as a cleared slot. This happens only while
			// that slot still has a live icon.
			if (m_selectedIndex > -1) {
				// 이전 아이콘 처리
				if (m_icons[m_selectedIndex] != null && !m_icons[m_selectedIndex].isRecycled()) {
					m_icons[m_selectedIndex].recycle();
					m_icons[m_selectedIndex] = null;
					SLOTS[m_selectedIndex].setSlotState((byte) 0);
				}
			}
			// Any icon already in the target slot is recycled, and its QSlot is then overwritten
			// with the new type, number and state 1.
			if (m_icons[_index] != null && !m_icons[_index].isRecycled()) {
				m_icons[_index].recycle();
				m_icons[_index] = null;
			}
			m_selectedIndex = _index;
			SLOTS[_index].setType((byte) _type);
			SLOTS[_index].setChkNum((short) _num);
			SLOTS[_index].setUse(true);
			SLOTS[_index].setSlotState((byte) 1);
			setIcon(_index, _type, _num, SLOTS[_index].getSlotState());
			invalidate();

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger-up event places the entry; returning true for every event consumes
			// the gesture from its down event, so the up event reaches this listener.
			if (MotionEvent.ACTION_UP == event.getAction()) {
				setSlot((int) event.getX());
			}
			return true;
		}

		/**
		 * Builds a drawable name from the type and number and decodes it. A _num of 0 or more
		 * gives a plain, available icon, a _num of -1 loads the slot's target item image and marks
		 * it unavailable, and any lower _num leaves the slot without an icon.
		 */
		private void setIcon(final int _index, final int _type, final int _num,
				final byte _state) {
			int resId;
			Resources res = super.getResources();
			if (m_icons[_index] != null && !m_icons[_index].isRecycled()) {
				m_icons[_index].recycle();
				m_icons[_index] = null;
			}
			if (Consts.DEBUG) {
				Log.d("KD", "setIcon : " + _index + ", _num"+_num);
			}
			if (_num > -1) {
				switch (_type) {
				case 0: // item
					// For items, _num is an index into the inventory array, and the image number
					// comes from that item.
					m_icons[_index] = BitmapFactory
							.decodeResource(
									res,
									res.getIdentifier(
											"itemimg_"
													+ ChItemButton
															.getItemNum(ITEMNS[_num]),
											"drawable", "ch.kingdoms.market"));
					break;
				case 1: // skill
					m_icons[_index] = BitmapFactory.decodeResource(res,
							res.getIdentifier("sicon_" + _num, "drawable",
									"ch.kingdoms.market"));
					break;
				case 2: // passive skill, icons are offset by the hero's job
					// For job 0 and _num 2 this gives (0 + 1) * 6 + 2 = 8, so sicon_8 is loaded.
					final int iconIndex = (HERO.getJob() + 1) * 6 + _num;
					m_icons[_index] = BitmapFactory
							.decodeResource(
									res,
									res.getIdentifier("sicon_" + iconIndex,
											"drawable", "ch.kingdoms.market"));

					break;
				default:
					break;
				}
				isAvailables[_index] = true;
			} else if (_num == -1) {
				// The -1 case shows the item the slot refers to through its resource target
				// number, resolved with native item data.
				final int resTargetNum = SLOTS[_index].getResTargetNum();
			    resId = res.getIdentifier(
						"itemimg_"
								+ ChItemButton
										.getItemNum(
												resTargetNum,
												NdkUiEventManager
														.callNativeGetItemRes(resTargetNum)),
						"drawable", "ch.kingdoms.market");
			    m_icons[_index] = BitmapFactory.decodeResource(res, resId);
				isAvailables[_index] = false;
			}

		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			for (int i = 0; i < m_icons.length; ++i) {
				if (m_icons[i] != null && !m_icons[i].isRecycled()) {

					// Each icon is centred on its slot: a 40-pixel-wide icon on a centre of 63 is
					// drawn from left 43.
					int left = CENTER_XS[i] - m_icons[i].getWidth() / 2;
					int top = ICON_CENTER_Y - m_icons[i].getHeight() / 2;
					canvas.drawBitmap(m_icons[i], left, top, null);

					// Unavailable slots get the red circle drawn inside a clip rectangle; save and
					// restore keep that clip from affecting later icons.
					if (!isAvailables[i]) {
						canvas.save();
						canvas.clipRect(CENTER_XS[i] - clipSize / 2, ICON_CENTER_Y - clipSize / 2, left + clipSize, top + clipSize);
						canvas.drawCircle(CENTER_XS[i], ICON_CENTER_Y, radius, ciclePaint);
						canvas.restore();
					}
					
				}
			}
		}

		@Override
		public void releaseRsources() {
			super.releaseRsources();
			
			for (Bitmap bmp : m_icons) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}

	}

	@Override
	protected View getBtnsView(Context _context, float _density) {
		// Only creates the empty container; the constructor fills it with the rows and the close
		// button.
		m_layout = new ChRelativeLayout(_context);
		return m_layout;
	}

	@Override
	protected RelativeLayout.LayoutParams getBtnsLayout(int _txtViewId) {
		// The container is centred, as wide as its content and as tall as its parent.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return rlp;
	}

	private final QuickSlots A_SLOT;
	private final QuickSlots B_SLOT;

	private final ChImageButton CLOSE_BTN;

	@Override
	public void onClick(View v) {
		// The close id first closes the popup, then writes each slot back to native code: state 1
		// sets the slot's type and number, state 0 clears it, and other states are left alone. Row
		// A maps to native slots 0 to 5 and row B to 6 to 11, so each row must hold at least six
		// QSlot entries.
		switch (v.getId()) {
		case 10052:
			// 취소버튼
			ChViewGen.closePopUpView();
			
			QuickSlotsData.QSlot[] aslots = QUICK_SLOTS_DATA.getSlotA();
			for (int i = 0; i < 6; ++i) {
				final byte state = aslots[i].getSlotState();
				if (state == 1) {
					NdkUiEventManager.callNativeSetQuickSlot(i, aslots[i].getType(), aslots[i].getChkNum());
				} else if (state == 0){
					NdkUiEventManager.callNativeSetCleanQuickSlot(i);
				}
			}
			QuickSlotsData.QSlot[] bslots = QUICK_SLOTS_DATA.getSlotB();
			for (int i = 0; i < 6; ++i) {
				final byte state = bslots[i].getSlotState();
				if (state == 1) {
					NdkUiEventManager.callNativeSetQuickSlot(i+6, bslots[i].getType(), bslots[i].getChkNum());
				} else if (state == 0) {
					NdkUiEventManager.callNativeSetCleanQuickSlot(i+6);
				}
			}
			
			break;
		default:
			break;
		}

	}

	@Override
	protected boolean isNeedScroll() {
		return false;
	}

}
