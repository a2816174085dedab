/*
 * Shows one inventory item as a tappable tile: a layout sized to the up-background bitmap holds a
 * centred inner image button, plus a count badge at bottom-right when more than one is held.
 * setItem turns the item's number into a drawable name through getItemNum, and the inner button
 * decodes that image and draws it. The inner button reads the outer fields m_isEquip,
 * m_isInteractive and EQUIP_BMP while drawing and handling touches, so the outer setters only
 * change flags and trigger a redraw. Selection is tracked separately from the pressed look that
 * touches produce, and releaseRsources detaches drawable callbacks and recycles the shared equip
 * bitmap.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.ItemRes;

import com.openfeint.api.R;

/**
 * classdesc: 아이템덱의 아이템 버튼과 메인비트맵의 아이템 표시창 담당 클래스.
 *
 */
public class ChItemButton extends ChLinearLayout implements IChView {

	/**
	 * Resting background; its bitmap size also fixes the size of LAYOUT in the constructor.
	 */
	private final int UP_BG_ID = R.drawable.itemup_bg;
	private final int DOWN_BG_ID = R.drawable.itemdown_bg;

	private final Resources RESOURCES;

	/**
	 * Not final because the inner onDraw decodes it again if releaseRsources has recycled it while
	 * the equip flag is still set.
	 */
	private Bitmap EQUIP_BMP;

	private final ItemImagButton IMG_BUTTON;
	/**
	 * Created only when an item count above one is set and nulled again otherwise, so every use
	 * checks it for null first.
	 */
	private ChTextView m_numItemView;
	private boolean m_isInteractive;
	private boolean m_isEquip;
	private int m_numItems;
	private final ChRelativeLayout LAYOUT;
	/**
	 * Backs isSelected; only setToSelect and setToUnSelect change it, never a touch.
	 */
	private boolean isSelect;

	/**
	 * constructor.
	 *
	 * @param context
	 *            context.
	 */
	public ChItemButton(Context context) {
		super(context);
		setPadding(0, 0, 0, 0);

		RESOURCES = context.getResources();
		EQUIP_BMP = BitmapFactory.decodeResource(RESOURCES, R.drawable.equip_txt);

		// img button
		IMG_BUTTON = new ItemImagButton(context);
		IMG_BUTTON.setBackgroundResource(UP_BG_ID);
		m_isInteractive = true;
		m_isEquip = false;
		m_numItems = 0;

		// Both dimensions come from the up-background bitmap, so the tile keeps that size whatever
		// item image it shows.
		int w = BmpUtil.getBmpWidth(super.getResources(), UP_BG_ID);
		int h = BmpUtil.getBmpHeight(super.getResources(), UP_BG_ID);

		LAYOUT = new ChRelativeLayout(context);
		super.addView(LAYOUT, w, h);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// These margins are raw pixels, while the item image inset inside the button is scaled by
		// density.
		rlp.setMargins(3, 3, 3, 3);

		LAYOUT.addView(IMG_BUTTON, rlp);

		isSelect = false;
	}

	@Override
	public void setId(int id) {
		super.setId(id);

		// Children get the same id so a shared click listener sees this id whichever child was
		// hit; a badge created by a later setItem call does not receive it.
		IMG_BUTTON.setId(id);
		if (m_numItemView != null) {
			m_numItemView.setId(id);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		// Only a badge that already exists gets the listener; one added by a later setItem has
		// none.
		IMG_BUTTON.setOnClickListener(l);
		if (m_numItemView != null) {
			m_numItemView.setOnClickListener(l);
		}
	}

	/**
	 * set is touched interactively.
	 *
	 * @param _isInteractive
	 *            is interactive bool.
	 */
	public void setInteractiveFromTouch(boolean _isInteractive) {
		// This flag only gates the pressed and released background swap in the inner onTouchEvent;
		// touches still reach the ImageButton, so clicks keep firing.
		m_isInteractive = _isInteractive;
	}

	/**
	 * set item.
	 *
	 * @param _item
	 *            item data.
	 */
	public void setItem(Inven.Item _item) {

		// set image
		if (_item.num > -1) {
			// A negative num leaves the previous image in place; otherwise the drawable named
			// "itemimg_" plus the mapped number is loaded, for example num 118 gives
			// "itemimg_227".
			IMG_BUTTON.setItem(RESOURCES.getIdentifier("itemimg_" + getItemNum(_item), "drawable", "ch.kingdoms.market"));
		}

		// set num of items
		if (_item.count > 1) {
			// Counts above one show the badge, built once and then reused with new text.
			m_numItems = _item.count;
			if (m_numItemView == null) {
				m_numItemView = new ChTextView(super.getContext());
				m_numItemView.setBackgroundResource(R.drawable.num_item_bg);
				// Text size is a third of the badge bitmap height, for example 36 px gives 12.
				m_numItemView.setTextSize(BmpUtil.getBmpHeight(RESOURCES, R.drawable.num_item_bg) / 3);
				m_numItemView.setGravity(Gravity.CENTER);

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				LAYOUT.addView(m_numItemView, rlp);
			}
			m_numItemView.setText(String.valueOf(m_numItems));
		} else {
			// A count of 0 or 1 drops the badge, so a single item shows no number.
			m_numItems = _item.count;
			if (m_numItemView != null) {
				LAYOUT.removeView(m_numItemView);
				m_numItemView = null;
			}
		}
	}

	/**
	 * set empty.
	 */
	public void empty() {
		// Only the image is cleared with the -1 sentinel; the badge and the equip flag stay as
		// they were.
		IMG_BUTTON.setItem(-1);

	}

	/**
	 * get item resource number.
	 *
	 * @param _item
	 *            item
	 * @return item resource number.
	 */
	public static int getItemNum(Inven.Item _item) {
		// Ranges are exclusive at both ends and map onto images counted up from 226. For example
		// 118 gives 226 + 1 = 227, 150 gives 226 + 2 + 3 = 231 and 332 gives 226 + 1 + 39 = 266; a
		// number in no branch, such as 100, returns the item's own imgNum.
		int itemNum = _item.num;
		int iconimgNum = _item.imgNum;
		// listed items use the image set numbered from 226, all others their own icon image
		int newestNum = 226;
		if (itemNum > 116 && itemNum < 120) {
			newestNum += (itemNum - 117);
		} else if (itemNum > 147 && itemNum < 152) {
			newestNum += (itemNum - 148 + 3);
		} else if (itemNum > 161 && itemNum < 165) {
			newestNum += (itemNum - 162 + 7);
		} else if (itemNum > 190 && itemNum < 196) {
			// From here on, each whole range of five numbers shares one image, so 191 through 195
			// all give 236.
			newestNum += (10);
		} else if (itemNum > 195 && itemNum < 201) {
			newestNum += (11);
		} else if (itemNum > 200 && itemNum < 206) {
			newestNum += (12);
		} else if (itemNum > 210 && itemNum < 216) {
			newestNum += (13);
		} else if (itemNum > 215 && itemNum < 221) {
			newestNum += (14);
		} else if (itemNum > 220 && itemNum < 226) {
			newestNum += (15);
		} else if (itemNum > 231 && itemNum < 237) {
			newestNum += (16);
		} else if (itemNum > 236 && itemNum < 242) {
			newestNum += (17);
		} else if (itemNum > 241 && itemNum < 247) {
			newestNum += (18);
		} else if (itemNum > 247 && itemNum < 251) {
			newestNum += (itemNum - 248 + 19);
		} else if (itemNum > 255 && itemNum < 258) {
			newestNum += (itemNum - 256 + 22);
		} else if (itemNum == 266) {
			newestNum += (24);
		} else if (itemNum == 276) {
			newestNum += (36);
		} else if (itemNum == 285) {
			newestNum += (38);
		} else if (itemNum == 314) {
			newestNum += (32);
		} else if (itemNum == 318) {
			newestNum += (34);
		} else if (itemNum == 323) {
			newestNum += (35);
		} else if (itemNum == 324) {
			newestNum += (33);
		} else if (itemNum > 330 && itemNum < 335) {
			newestNum += (itemNum - 331 + 39);
		} else {
			newestNum = iconimgNum;
		}
		return newestNum;
	}

	/**
	 * get item resource number.
	 *
	 * @param itemNum
	 *            item number.
	 *
	 * @param _itemRes
	 *            item resource.
	 *
	 * @return item resource number.
	 */
	public static int getItemNum(int itemNum, ItemRes _itemRes) {
		// Applies the same table to an explicit number, taking the fallback icon from ItemRes;
		// this lets callers resolve items that have no Inven.Item, and both tables must change
		// together.
		int iconimgNum = _itemRes.iconImgNum;
		// listed items use the image set numbered from 226, all others their own icon image
		int newestNum = 226;
		if (itemNum > 116 && itemNum < 120) {
			newestNum += (itemNum - 117);
		} else if (itemNum > 147 && itemNum < 152) {
			newestNum += (itemNum - 148 + 3);
		} else if (itemNum > 161 && itemNum < 165) {
			newestNum += (itemNum - 162 + 7);
		} else if (itemNum > 190 && itemNum < 196) {
			newestNum += (10);
		} else if (itemNum > 195 && itemNum < 201) {
			newestNum += (11);
		} else if (itemNum > 200 && itemNum < 206) {
			newestNum += (12);
		} else if (itemNum > 210 && itemNum < 216) {
			newestNum += (13);
		} else if (itemNum > 215 && itemNum < 221) {
			newestNum += (14);
		} else if (itemNum > 220 && itemNum < 226) {
			newestNum += (15);
		} else if (itemNum > 231 && itemNum < 237) {
			newestNum += (16);
		} else if (itemNum > 236 && itemNum < 242) {
			newestNum += (17);
		} else if (itemNum > 241 && itemNum < 247) {
			newestNum += (18);
		} else if (itemNum > 247 && itemNum < 251) {
			newestNum += (itemNum - 248 + 19);
		} else if (itemNum > 255 && itemNum < 258) {
			newestNum += (itemNum - 256 + 22);
		} else if (itemNum == 266) {
			newestNum += (24);
		} else if (itemNum == 276) {
			newestNum += (36);
		} else if (itemNum == 285) {
			newestNum += (38);
		} else if (itemNum == 314) {
			newestNum += (32);
		} else if (itemNum == 318) {
			newestNum += (34);
		} else if (itemNum == 323) {
			newestNum += (35);
		} else if (itemNum == 324) {
			newestNum += (33);
		} else if (itemNum > 330 && itemNum < 335) {
			newestNum += (itemNum - 331 + 39);
		} else {
			// Unlisted numbers use the resource's iconImgNum as is.
			newestNum = iconimgNum;
		}
		return newestNum;
	}

	/**
	 * check whether item is equiped already.
	 *
	 * @return whether item is equiped.
	 */
	public boolean isEquiped() {
		return m_isEquip;
	}

	/**
	 * set equip state.
	 *
	 * @param _isEquip
	 *            is equiped.
	 */
	public void setEquip(boolean _isEquip) {
		m_isEquip = _isEquip;
		// The inner button is redrawn because the equip overlay is painted in its onDraw.
		IMG_BUTTON.invalidate();
	}

	/**
	 * set background.
	 */
	public void setToUnSelect() {
		// A later touch release on an interactive tile also sets this background even when
		// isSelect is true, so the look and the flag can differ.
		IMG_BUTTON.setBackgroundResource(UP_BG_ID);
		isSelect = false;
	}

	/**
	 * set backgroud selected.
	 */
	public void setToSelect() {
		IMG_BUTTON.setBackgroundResource(DOWN_BG_ID);
		isSelect = true;
	}

	/**
	 * Returns this class's own flag, not the selected state that View keeps.
	 */
	@Override
	public boolean isSelected() {
		return isSelect;
	}

	@Override
	public void releaseRsources() {
		Drawable drawable = getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		drawable = IMG_BUTTON.getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		drawable = IMG_BUTTON.getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
		}

		if (m_numItemView != null) {
			drawable = m_numItemView.getBackground();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}

		// If the equip flag is still set, the next inner draw decodes this bitmap again.
		if (EQUIP_BMP != null && !EQUIP_BMP.isRecycled()) {
			EQUIP_BMP.recycle();
		}
	}

	private class ItemImagButton extends ImageButton implements IChView {

		private Bitmap itemBmp;
		private final float margin;

		public ItemImagButton(Context context) {
			super(context);

			DisplayInfo di = DisplayInfo.getInstance();
			// Inset of 3 dp in pixels, for example density 1.5 gives 4.5.
			margin = di.density * 3;
		}

		private void recycleItemBmp() {
			if (itemBmp != null && !itemBmp.isRecycled()) {
				itemBmp.recycle();
			}
			itemBmp = null;
		}

		/**
		 * set item data.
		 *
		 * @param resId
		 *            item resource number.
		 */
		public void setItem(int resId) {

			// The old image is recycled before being replaced, so each setItem call holds at most
			// one decoded bitmap.
			if (itemBmp != null) {
				recycleItemBmp();
			}

			if (resId == -1) {
				itemBmp = null;
			} else {
				itemBmp = BitmapFactory.decodeResource(RESOURCES, resId);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// The recycled check lets the button draw nothing after its own releaseRsources.
			if (itemBmp != null && !itemBmp.isRecycled()) {
				canvas.drawBitmap(itemBmp, margin, margin, null);
			}
			if (m_isEquip) {
				if (EQUIP_BMP.isRecycled()) {
					EQUIP_BMP = BitmapFactory.decodeResource(RESOURCES, R.drawable.equip_txt);
				}

				// Drawn at the top-left corner, over the item image.
				canvas.drawBitmap(EQUIP_BMP, 0f, 0f, null);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (m_isInteractive) {
				// ACTION_MASK removes the pointer-index bits, so multi-touch events still match
				// the plain action constants.
				setImage(event.getAction() & MotionEvent.ACTION_MASK);
			}
			return super.onTouchEvent(event);
		}

		/**
		 * DOWN and MOVE show the pressed background; UP, CANCEL and any other action restore the
		 * resting one.
		 */
		protected void setImage(int _action) {
			switch (_action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				setBackgroundResource(DOWN_BG_ID);
				break;
			default:
				setBackgroundResource(UP_BG_ID);
				break;
			}
		}

		@Override
		public void releaseRsources() {
			recycleItemBmp();
		}

	}

}
