/*
 * Shows one inventory slot as a fixed 37 dp square button, layering a pressed or unpressed
 * background, the item's icon, an equipped overlay and a stack-count badge. setItem resolves the
 * icon through getItemNum and a drawable looked up by name, then keeps the decoded bitmap for
 * onDraw. Selection state comes from three places: setToSelect/setToUnSelect, empty(), and
 * onTouchEvent while interactive. Every drawing call goes through StaticItemButtonImgs, so all
 * buttons share one set of decoded bitmaps and one Paint.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.data.Inven;
import ch.kingdoms.ndk.data.ItemRes;

import com.openfeint.api.R;

import java.util.HashMap;

public class ChNewItemButton extends ImageView implements IChView {
	/**
	 * Screen density, read once from the DisplayInfo singleton; every offset and size below is in
	 * dp multiplied by this value.
	 */
	private final float density;
	/**
	 * Inset of the item icon from the button's top-left corner, so it sits inside the background
	 * frame (e.g. density 2 gives 6 px).
	 */
	private final float margin;

	private Inven.Item item;

	private Bitmap itemBmp;
	private boolean isEquiped;
	private boolean isSelect;
	/**
	 * When false, touches still reach the superclass, but they no longer change the pressed look.
	 */
	private boolean isInteractive = true;

	public ChNewItemButton(Context context) {
		super(context);
		density = DisplayInfo.getInstance().density;
		margin = 3F * density;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
	}

	public void setInteractiveFromTouch(boolean _isInteractive) {
		this.isInteractive = _isInteractive;
	}

	public void setItem(Inven.Item _item) {
		// Only items with a non-negative number that exist are accepted; anything else leaves the
		// current item and icon as they were and does not redraw.
		if (_item.num > -1 && _item.exist) {
			int itemNum = getItemNum(_item);
			Resources res = getResources();
			// The drawable is found by the name "itemimg_" plus the mapped number, in a fixed
			// package, and is then decoded or fetched from the shared cache by resource id.
			itemBmp = StaticItemButtonImgs.getItemBmp(res, res.getIdentifier(
					"itemimg_" + itemNum, "drawable", "ch.kingdoms.market"));
			item = _item;
			invalidate();
		}
	}

	public void empty() {
		// setSelected is the View flag, while isSelected() here reports isSelect, so both are
		// cleared to fully reset the look.
		this.setEquip(false);
		this.setSelected(false);
		this.isSelect = false;
		this.item = null;
		this.itemBmp = null;
		invalidate();
	}

	// Newer items map to icons numbered from 226 upward; all others use their own icon number.
	public static int getItemNum(Inven.Item _item) {
		final int itemNum = _item.num;
		final int iconimgNum = _item.imgNum;
		int newestNum = 226;
		// Ranges are exclusive on both ends. For example, 118 gives 226 + 1 = 227, 150 gives 226 +
		// (150 - 148 + 3) = 231, and every item from 191 to 195 gives 236. Numbers in the gaps
		// (e.g. 120 or 208) fall through to the item's own imgNum.
		if (itemNum > 116 && itemNum < 120) {
			newestNum += (itemNum - 117);
		} else if (itemNum > 147 && itemNum < 152) {
			newestNum += (itemNum - 148 + 3);
		} else if (itemNum > 161 && itemNum < 165) {
			newestNum += (itemNum - 162 + 7);
		} else if (itemNum > 190 && itemNum < 196) {
			newestNum += 10;
		} else if (itemNum > 195 && itemNum < 201) {
			newestNum += 11;
		} else if (itemNum > 200 && itemNum < 206) {
			newestNum += 12;
		} else if (itemNum > 210 && itemNum < 216) {
			newestNum += 13;
		} else if (itemNum > 215 && itemNum < 221) {
			newestNum += 14;
		} else if (itemNum > 220 && itemNum < 226) {
			newestNum += 15;
		} else if (itemNum > 231 && itemNum < 237) {
			newestNum += 16;
		} else if (itemNum > 236 && itemNum < 242) {
			newestNum += 17;
		} else if (itemNum > 241 && itemNum < 247) {
			newestNum += 18;
		} else if (itemNum > 247 && itemNum < 251) {
			newestNum += (itemNum - 248 + 19);
		} else if (itemNum > 255 && itemNum < 258) {
			newestNum += (itemNum - 256 + 22);
		} else if (itemNum == 266) {
			newestNum += 24;
		} else if (itemNum == 276) {
			newestNum += 36;
		} else if (itemNum == 285) {
			newestNum += 38;
		} else if (itemNum == 314) {
			newestNum += 32;
		} else if (itemNum == 318) {
			newestNum += 34;
		} else if (itemNum == 323) {
			newestNum += 35;
		} else if (itemNum == 324) {
			newestNum += 33;
		} else if (itemNum > 330 && itemNum < 335) {
			newestNum += (itemNum - 331 + 39);
		} else {
			newestNum = iconimgNum;
		}
		return newestNum;
	}
	
	/**
	 * Same table as the overload above, but keyed by a raw item number with the fallback taken
	 * from ItemRes.iconImgNum; the two tables must be edited together or the icons will disagree.
	 */
	public static int getItemNum(int itemNum, ItemRes _itemRes) {
		final int iconimgNum = _itemRes.iconImgNum;
		int newestNum = 226;
		if (itemNum > 116 && itemNum < 120) {
			newestNum += (itemNum - 117);
		} else if (itemNum > 147 && itemNum < 152) {
			newestNum += (itemNum - 148 + 3);
		} else if (itemNum > 161 && itemNum < 165) {
			newestNum += (itemNum - 162 + 7);
		} else if (itemNum > 190 && itemNum < 196) {
			newestNum += 10;
		} else if (itemNum > 195 && itemNum < 201) {
			newestNum += 11;
		} else if (itemNum > 200 && itemNum < 206) {
			newestNum += 12;
		} else if (itemNum > 210 && itemNum < 216) {
			newestNum += 13;
		} else if (itemNum > 215 && itemNum < 221) {
			newestNum += 14;
		} else if (itemNum > 220 && itemNum < 226) {
			newestNum += 15;
		} else if (itemNum > 231 && itemNum < 237) {
			newestNum += 16;
		} else if (itemNum > 236 && itemNum < 242) {
			newestNum += 17;
		} else if (itemNum > 241 && itemNum < 247) {
			newestNum += 18;
		} else if (itemNum > 247 && itemNum < 251) {
			newestNum += (itemNum - 248 + 19);
		} else if (itemNum > 255 && itemNum < 258) {
			newestNum += (itemNum - 256 + 22);
		} else if (itemNum == 266) {
			newestNum += 24;
		} else if (itemNum == 276) {
			newestNum += 36;
		} else if (itemNum == 285) {
			newestNum += 38;
		} else if (itemNum == 314) {
			newestNum += 32;
		} else if (itemNum == 318) {
			newestNum += 34;
		} else if (itemNum == 323) {
			newestNum += 35;
		} else if (itemNum == 324) {
			newestNum += 33;
		} else if (itemNum > 330 && itemNum < 335) {
			newestNum += (itemNum - 331 + 39);
		} else {
			newestNum = iconimgNum;
		}
		return newestNum;
	}

	public boolean isEquiped() {
		return this.isEquiped;
	}

	public void setEquip(boolean _isEquip) {
		isEquiped = _isEquip;
		invalidate();
	}

	public void setToUnSelect() {
		isSelect = false;
		invalidate();
	}

	public void setToSelect() {
		isSelect = true;
		invalidate();
	}

	@Override
	public boolean isSelected() {
		return isSelect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw order sets the layering: background first, then the icon, then the equip overlay,
		// then the count badge on top.
		if (isSelect) {
			canvas.drawBitmap(StaticItemButtonImgs.getDownBmp(getResources()),
					0F, 0F, null);
		} else {
			canvas.drawBitmap(StaticItemButtonImgs.getUpBmp(getResources()), 0F,
					0F, null);
		}
		if (itemBmp != null)
			canvas.drawBitmap(itemBmp, margin, margin, null);
		if (isEquiped)
			canvas.drawBitmap(StaticItemButtonImgs.getEquipBmp(getResources()),
					0F, 0F, null);

		// The badge is shown only for stacks of two or more. At density 2, the badge bitmap goes
		// at (30, 44) and the text is centred on x = 54 with its baseline at y = 66, because the
		// paint aligns to the centre.
		if (item != null && item.count > 1) {
			canvas.drawBitmap(StaticItemButtonImgs.getNumBmp(getResources()),
					15F * density, 22F * density, null);
			canvas.drawText(String.valueOf(item.count), 27F * density,
					33F * density,
					StaticItemButtonImgs.getTextPaint(density));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass runs its measurement, and then the result is replaced by a fixed square
		// that ignores the parent's specs (e.g. density 1.5 gives 55 px, truncated from 55.5).
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.setMeasuredDimension((int) (37F * density),
				(int) (37F * density));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isInteractive) {
			final int action = event.getAction();
			// Masking the action folds pointer-index bits into the base action. Down and move show
			// the pressed background; up, cancel and every other action clear it.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				isSelect = true;
				break;
			case MotionEvent.ACTION_MOVE:
				isSelect = true;
				break;
			default:
				isSelect = false;
				break;
			}
			invalidate();
		}
		// The event is always passed on, so click listeners still fire even when the pressed look
		// is disabled.
		return super.onTouchEvent(event);
	}

	@Override
	public void releaseRsources() {
	}

	/**
	 * Static bitmaps and the Paint shared by every button in the process; each getter decodes
	 * again only when its cached bitmap is missing or recycled.
	 */
	private static class StaticItemButtonImgs {
		private static Bitmap upBmp, downBmp, equipBmp, numBgBmp;
		private static HashMap<Integer, Bitmap> itemBmpHash = new HashMap<Integer, Bitmap>();
		private static Paint textPaint = new Paint();

		private static Bitmap getBmp(Bitmap bmp, Resources res, int id) {
			// A null or recycled bitmap is decoded again from resources, and the caller stores the
			// returned value back into its field.
			return (bmp == null || bmp.isRecycled()) ? BitmapFactory
					.decodeResource(res, id) : bmp;
		}

		public static Bitmap getUpBmp(Resources res) {
			upBmp = getBmp(upBmp, res, R.drawable.itemup_bg);
			return upBmp;
		}

		public static Bitmap getDownBmp(Resources res) {
			downBmp = getBmp(downBmp, res, R.drawable.itemdown_bg);
			return downBmp;
		}

		public static Bitmap getEquipBmp(Resources res) {
			equipBmp = getBmp(equipBmp, res, R.drawable.equip_txt);
			return equipBmp;
		}

		public static Bitmap getNumBmp(Resources res) {
			numBgBmp = getBmp(numBgBmp, res, R.drawable.num_item_bg);
			return numBgBmp;
		}

		public static Bitmap getItemBmp(Resources res, int resId) {
			Bitmap bmp;
			// Item icons are cached per resource id. An entry that exists but was recycled or
			// stored as null is replaced with a fresh decode.
			if (itemBmpHash.containsKey(resId)) {
				bmp = itemBmpHash.get(resId);
				if (bmp == null || bmp.isRecycled()) {
					itemBmpHash.remove(resId);
					bmp = BitmapFactory.decodeResource(res, resId);
					itemBmpHash.put(resId, bmp);
				}
			} else {
				bmp = BitmapFactory.decodeResource(res, resId);
				itemBmpHash.put(resId, bmp);
			}
			return bmp;
		}

		public static Paint getTextPaint(float density) {
			// The single shared Paint is reconfigured on every call, so every caller receives the
			// same object with the same settings.
			textPaint.setTextSize(TextPaints.getNormalSize());
			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(TextPaints.TYPE_FACE_BOLD);
			textPaint.setAntiAlias(true);
			textPaint.setTextAlign(Paint.Align.CENTER);
			return textPaint;
		}
	}
}
