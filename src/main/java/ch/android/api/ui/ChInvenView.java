/*
 * Builds a scrollable grid of item buttons from an inventory array and shows only the items a
 * filter flag accepts. update(flag, numCol) clears the table, walks the items and keeps those that
 * pass isCorrectItem. For each kept button it records the inventory index the item came from, so
 * button positions map back to items. The shorter update overloads replace the items or the
 * equipped indices and then reuse the last flag and column count. Selection is one index into the
 * filtered buttons. Listeners set through setOnClickListener reach only buttons that already
 * exist, so callers must set them again after every update.
 */
package ch.android.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import ch.kingdoms.ndk.data.Inven;

import java.util.ArrayList;

public class ChInvenView extends ChLinearLayout implements IChView {
	// Filter flags
	private static final int FLAG_FILTER = 0xf0000000;
	/**
	 * Zero accepts every item that exists, whatever its type.
	 */
	public static int FLAG_DEFAULT = 0;
	public static final int FLAG_FILTER_ITEM = FLAG_FILTER | 0x08; //물약포함 아이템
	public static final int FLAG_FILTER_QUEST = FLAG_FILTER | 0x09; //퀘스트
	public static final int FLAG_FILTER_UPGRADE = FLAG_FILTER | 0x10; //업그레이드
	public static final int FLAG_FILTER_REPOWER = FLAG_FILTER | 0x12; //복원
	public static final int FLAG_FILTER_UPGRADE_ARMOUR_GLOVES_BOOTS_HELMET = FLAG_FILTER | 0x11; //업그레이드 - 방어구, 장갑, 부츠, 투구
	public static final int FLAG_FILTER_UPGRADE_WEAPON = FLAG_FILTER | 0x01000012; //업그레이드 - 무기
	public static final int FLAG_FILTER_SOCKET_FIRST = FLAG_FILTER | 0x16; //소켓
	public static final int FLAG_FILTER_SOCKET_SECOND_OB = FLAG_FILTER | 0x17; //소켓 - 2차 - OB
	public static final int FLAG_FILTER_SOCKET_SECOND_CRYSTAL = FLAG_FILTER | 0x18; //소켓 - 2차 - 속성정령석
	public static final int FLAG_FILTER_SOCKET_QUEST = FLAG_FILTER | 0x22; //전체 소켓 삭제
	public static final int FLAG_FILTER_SOCKET_RESET = FLAG_FILTER | 0x21; //소켓 초기화
	public static final int FLAG_FILTER_SOCKET_OPENABLE = FLAG_FILTER | 0x20; //소켓 - 열 수 있는 아이템
	public static final int FLAG_FILTER_MIX_SECOND_CRYSTAL = FLAG_FILTER | 0x15; //속성정령석 합성
	public static final int FLAG_FILTER_MIX_SECOND_OB = FLAG_FILTER | 0x14; //oB 합성
	public static final int FLAG_FILTER_MIX_FIRST = FLAG_FILTER | 0x13; //속성석 합성
	public static final int FLAG_FILTER_NO_IDENTIFIED = FLAG_FILTER | 0x19;
	public static final int FLAG_FILTER_EQUIP = FLAG_FILTER | 0x07;
	public static final int FLAG_FILTER_NOT_AVAILABLE = FLAG_FILTER | 0x34;
	public static final int FLAG_FILTER_HELLMET = FLAG_FILTER | 0x01;
	public static final int FLAG_FILTER_ARMOUR = FLAG_FILTER | 0x02;
	public static final int FLAG_FILTER_GLOVES = FLAG_FILTER | 0x05;
	public static final int FLAG_FILTER_BOOTS = FLAG_FILTER | 0x06;
	public static final int FLAG_FILTER_WEAPON = FLAG_FILTER | 0x04;
	public static final int FLAG_FILTER_RING = FLAG_FILTER | 0x03;
	
	
	
	public static final int FLAG_FILTER_SWORD = FLAG_FILTER | 0x30;
	public static final int FLAG_FILTER_TWOSW = FLAG_FILTER | 0x31;
	public static final int FLAG_FILTER_BOW = FLAG_FILTER | 0x32;
	public static final int FLAG_FILTER_ORB = FLAG_FILTER | 0x33;
	public static final int FLAG_FILTER_UPGRADE_FALCON = FLAG_FILTER | 0x50;
	public static final int FLAG_FILTER_REPOWER_EQUIP = FLAG_FILTER | 0x40;
	
	public static final int FLAG_FILTER_SELL = FLAG_FILTER | 0x41;
	

	private final Context CONTEXT;
	private final ScrollView SCROLL_VIEW;
	private final ChTableLayout TABLE_LAYOUT;
	private final ArrayList<ChNewItemButton> FILTERED_ITEM_BTNS;
	/**
	 * Parallel to FILTERED_ITEM_BTNS: entry i holds the position in m_items of the item shown by
	 * button i.
	 */
	private final ArrayList<Integer> FILTERED_ITEM_INDICES;
	private short[] m_equipedItemIndices;
	private Inven.Item[] m_items;
	private int m_numCol;
	/**
	 * Position of the highlighted button in FILTERED_ITEM_BTNS, or -1 when no button is
	 * highlighted; every rebuild resets it to -1.
	 */
	private int m_selectedBtnIndex;
	/**
	 * Flag and column count of the last rebuild that had items. update() reuses them, so a new
	 * item array keeps the same filter and layout.
	 */
	private int m_previousFlag = FLAG_DEFAULT;
	private int m_previousNumCol = 4;
	
	public ChInvenView(Context context, short[] _equipItemIndices, Inven.Item[] _items, float _density) {
		super(context);
		
		CONTEXT = context;
		m_equipedItemIndices = _equipItemIndices;
		m_items = _items;
		
		SCROLL_VIEW = new ScrollView(context);
		TABLE_LAYOUT = new ChTableLayout(context);
		TABLE_LAYOUT.setPadding(0, 0, 0, (int)(30.0f * _density));
		
		FILTERED_ITEM_BTNS = new ArrayList<ChNewItemButton>();
		FILTERED_ITEM_INDICES = new ArrayList<Integer>();
		final LayoutParams ADD_LP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ADD_LP.setMargins(0, 0, 0, (int)(15.0f * _density));
		SCROLL_VIEW.addView(TABLE_LAYOUT, ADD_LP);
		super.addView(SCROLL_VIEW, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public int getItemCount() { return (m_items != null) ? m_items.length : 0; }
	public int getNumCol() { return m_numCol; }
	
	public boolean update() {
		return update(m_previousFlag, m_previousNumCol);
	}
	
	public boolean update(Inven.Item[] _items) {
		m_items = _items;
		return update();
	}
	
	public boolean update(short[] _equipedItemIndices, Inven.Item[] _items) {
		m_equipedItemIndices = _equipedItemIndices;
		return update(_items);
	}
	
	/**
	 * Returns false if there are no items or if none pass the filter. In the second case the table
	 * has already been cleared, so the view shows nothing. _numCol must be positive, since it is
	 * used as a divisor.
	 */
	public boolean update(int _flag, int _numCol) {
		if(m_items != null) {
			m_previousFlag = _flag;
			m_previousNumCol = _numCol;
			m_selectedBtnIndex = -1;
			FILTERED_ITEM_BTNS.clear();
			FILTERED_ITEM_INDICES.clear();
			m_numCol = _numCol;
			resetTableLayout();
		
			final ArrayList<Inven.Item> FILTERED_ITEMS = new ArrayList<Inven.Item>();
			final ArrayList<Boolean> ISEQUIP_ITEMS = new ArrayList<Boolean>();
			
			for (int i = 0 ; i < m_items.length ; i++) {
				if (isCorrectItem(_flag, m_items[i])) { 
					FILTERED_ITEMS.add(m_items[i]);
					// Equipped status is looked up by the item's position in the full array, not
					// its position in the filtered list.
					ISEQUIP_ITEMS.add(isEquipedItem(i));
					FILTERED_ITEM_INDICES.add(i);
				}
			}
			if (FILTERED_ITEMS.size() == 0) return false;
			
			ChTableRow tr = null;
			int count = 0;
			Inven.Item item;
			final int SIZE = FILTERED_ITEMS.size();
			for (int i = 0 ; i < SIZE ; i++) {
				// A new row starts every _numCol buttons, and each finished row is added when the
				// next one begins. With 6 matches and 4 columns, buttons 0 to 3 fill the first row
				// and buttons 4 and 5 fill the second, which is added after the loop.
				if (count % _numCol == 0) {
					if (tr != null) TABLE_LAYOUT.addView(tr);
					tr = new ChTableRow(CONTEXT);
				}
				item = FILTERED_ITEMS.get(i);
				ChNewItemButton itemButton = new ChNewItemButton(CONTEXT);
				itemButton.setItem(item);
				// The id is the filtered position, which click handlers pass back to
				// getFilteredItem and setToSelect.
				itemButton.setId(count);
				itemButton.setInteractiveFromTouch(false);
				if (ISEQUIP_ITEMS.get(i)) itemButton.setEquip(true);
				FILTERED_ITEM_BTNS.add(itemButton);
				tr.addView(itemButton);
				count++;
			}
			if (tr != null) TABLE_LAYOUT.addView(tr);
		} else {
			return false;
		}
		
		return true;
	}
	


	/**
	 * _index must be a valid filtered position. The new button is highlighted before the old one
	 * is cleared, and selecting the same index again leaves it highlighted.
	 */
	public void setToSelect(int _index) {
		FILTERED_ITEM_BTNS.get(_index).setToSelect();
		if (m_selectedBtnIndex != _index && m_selectedBtnIndex > -1) {
			FILTERED_ITEM_BTNS.get(m_selectedBtnIndex).setToUnSelect();
		} 
		m_selectedBtnIndex = _index;
	}
	
	/**
	 * Matches item.index against the inventory positions of the filtered buttons; if none matches,
	 * the selection is left unchanged.
	 */
	public void setToSelect(Inven.Item item) {
		final int SIZE = FILTERED_ITEM_INDICES.size();
		for (int i = 0 ; i < SIZE ; i++) {
			if (item.index == FILTERED_ITEM_INDICES.get(i)) {
				setToSelect(i);
				break;
			}
		}
	}
	
	/**
	 * Clears the stored selection only when it points at this button, but unhighlights the button
	 * either way.
	 */
	public void setToUnselect(int _index) {
		if (m_selectedBtnIndex == _index) m_selectedBtnIndex = -1;
		FILTERED_ITEM_BTNS.get(_index).setToUnSelect();
	}
	
	/**
	 * Maps a filtered position to its inventory item through FILTERED_ITEM_INDICES.
	 */
	public Inven.Item getFilteredItem(int _index) { return m_items[getFilteredItemInvenIndex(_index)]; }
	public int getFilteredItemInvenIndex(int _index) { return FILTERED_ITEM_INDICES.get(_index); }
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		for (View v : FILTERED_ITEM_BTNS) {
			((ChNewItemButton)v).setOnClickListener(l);
		}
	}
	
	private void resetTableLayout() {
		TABLE_LAYOUT.releaseRsources();
		TABLE_LAYOUT.removeAllViews();
	}
	
	private boolean isEquipedItem(int _itemIndex) {
		if (m_equipedItemIndices != null) {
			for (int i = 0 ; i < m_equipedItemIndices.length ; i++) {
				if (_itemIndex == m_equipedItemIndices[i]) return true;
			}
		}
		return false;
	}
	
	public boolean isFilteredEquipedItem(int _filterIndex) {
		return FILTERED_ITEM_BTNS.get(_filterIndex).isEquiped();
	}
	
	/**
	 * Returns the filtered position of the first equipped button, or -1 when no shown item is
	 * equipped.
	 */
	public int getEquipedItemIndexInFiltered() {
		int i = 0;
		int SIZE = FILTERED_ITEM_BTNS.size();
		for (; i < SIZE ; i++) {
			if (FILTERED_ITEM_BTNS.get(i).isEquiped()) return i;
		}
		return -1;
	}

	
	/**
	 * The tests run in order, and the first one that settles the result returns. FLAG_DEFAULT
	 * accepts any existing item. Every other flag needs the FLAG_FILTER bits and an existing item,
	 * and then a match on type fields, identity, sockets, upgrade level or item number, as that
	 * flag requires.
	 */
	private boolean isCorrectItem(int _flag, Inven.Item _item) {
		if (_flag == FLAG_DEFAULT && _item.exist) return true;
		if ((_flag & FLAG_FILTER) != FLAG_FILTER) return false;
		if (!_item.exist) return false;
		// Accepts identified items with mainType 1 whose limitLv is below 120.
		if (_flag == FLAG_FILTER_UPGRADE_FALCON && _item.identity
				&& _item.mainType == 1
				&& _item.limitLv < 120) return true;
		if (_flag == FLAG_FILTER_SWORD && _item.mainType == 1
				&& _item.subType == 0  && _item.secondSubType == 0) return true;
		if (_flag == FLAG_FILTER_TWOSW && _item.mainType == 1
				&& _item.subType == 0  && _item.secondSubType == 1) return true;
		if (_flag == FLAG_FILTER_BOW && _item.mainType == 1
				&& _item.subType == 0  && _item.secondSubType == 2) return true;
		if (_flag == FLAG_FILTER_ORB && _item.mainType == 1
				&& _item.subType == 0  && _item.secondSubType == 3) return true;
		
		// The reset flag needs at least one socket filled, and the openable flag needs at least
		// one socket free; both skip subType 3 and unidentified items.
		if (_flag == FLAG_FILTER_SOCKET_RESET && _item.exist &&  _item.mainType == 1
				&& _item.subType != 3 && _item.identity
				&& (_item.firstExist || _item.secondExist)) return true;
		if (_flag == FLAG_FILTER_SOCKET_OPENABLE && _item.exist &&  _item.mainType == 1
				&& _item.subType != 3 && _item.identity
				&& (!_item.firstExist || !_item.secondExist)) return true;
		if (_flag == FLAG_FILTER_NO_IDENTIFIED && !_item.identity && _item.exist) return true;
		
		if ( (_flag == FLAG_FILTER_EQUIP || _flag == FLAG_FILTER_REPOWER_EQUIP) 
			&& _item.mainType == 1 && _item.subType != 3 ) {
			if  (_flag == FLAG_FILTER_REPOWER_EQUIP && (!_item.identity || _item.subType == 2) ) {
				return false;
			}
			return true;
		}
		if (_flag == FLAG_FILTER_ITEM && _item.mainType == 0) return true;
		if (_flag == FLAG_FILTER_QUEST && _item.mainType == 2) return true;
		if (_flag == FLAG_FILTER_WEAPON && _item.mainType == 1
				  && _item.subType == 0
				  && _item.identity) return true;
		if (_flag == FLAG_FILTER_SOCKET_SECOND_OB && _item.mainType == 1
				&& _item.subType == 0 && _item.identity) {
			// Passes when any filled socket has main type 0. For example, an item with firstExist
			// false, secondExist true and secondSocketMainType 0 passes.
			if ((_item.firstExist && _item.firstSocketMainType == 0)
					||
				(_item.secondExist && _item.secondSocketMainType == 0)) {
				return true;
			}
			return false;
		}
		if (_flag == FLAG_FILTER_SOCKET_SECOND_CRYSTAL && _item.mainType == 1
				&& (_item.subType == 2 || _item.subType == 1) && _item.identity) {
			if ((_item.firstExist && _item.firstSocketMainType == 0)
					||
				(_item.secondExist && _item.secondSocketMainType == 0)) {
				return true;
			}
			return false;
		}
		// Equipment of sub types 1 and 2 only matches the slot filters, except for the crystal socket, armour upgrade and sell filters
		if (_flag != FLAG_FILTER_SOCKET_SECOND_CRYSTAL && _item.mainType == 1 && (_item.subType == 1 || _item.subType == 2)
				&& _flag != FLAG_FILTER_UPGRADE_ARMOUR_GLOVES_BOOTS_HELMET && _flag != FLAG_FILTER_SELL) {
			if ((_flag == FLAG_FILTER_BOOTS && _item.secondSubType == 3)
			||(_flag == FLAG_FILTER_GLOVES && _item.secondSubType == 2)
			||(_flag == FLAG_FILTER_ARMOUR && _item.secondSubType == 1)
			||(_flag == FLAG_FILTER_HELLMET && _item.secondSubType == 0)) return true;
			return false;
		}
		
		if (_flag == FLAG_FILTER_RING && _item.mainType == 1
				  && _item.subType == 3) return true;
		if (_flag == FLAG_FILTER_UPGRADE && _item.mainType == 0
				  && (_item.subType == 6 || (_item.subType == 6 && _item.secondSubType == 2))) return true;
		if (_flag == FLAG_FILTER_SOCKET_FIRST && _item.mainType == 0
				  && _item.subType == 8) return true;
		if (_flag == FLAG_FILTER_SOCKET_QUEST && _item.exist && _item.num == 315) return true;
		// Returns false for every item, so this flag never shows anything.
		if (_flag == FLAG_FILTER_NOT_AVAILABLE) return false;
		if (_flag == FLAG_FILTER_REPOWER && _item.mainType == 0 && _item.subType == 9) return true;
		// The three mix flags consider only items with mainType 0 and subType 7 and choose among
		// them by item number. FLAG_FILTER_MIX_FIRST accepts 185 or 226; any other number falls
		// through to the final test, which is false for this flag.
		if (_flag == FLAG_FILTER_MIX_FIRST && _item.mainType == 0 && _item.subType == 7){
			if (_item.num == 185 || _item.num == 226) return true;
		} else if (_flag == FLAG_FILTER_MIX_SECOND_OB && _item.mainType == 0 && _item.subType == 7) {
			if (_item.num >= 165 && _item.num <= 184) return true;
			else return false;
		} else if (_flag == FLAG_FILTER_MIX_SECOND_CRYSTAL && _item.mainType == 0 && _item.subType == 7) {
			if (_item.num >= 206 && _item.num <= 225) return true;
			else return false;
		}
		// If the armour upgrade flag applies to an identified item below upgrade level 9, the
		// result is whether the item has mainType 1 and subType 1 or 2. Otherwise the weapon
		// upgrade test (below level 19) or the sell test decides. In the sell test, && binds
		// tighter than ||, so any mainType 1 item passes, as do mainType 0 items outside the
		// listed sub types and numbers.
		if ( (_flag == FLAG_FILTER_UPGRADE_ARMOUR_GLOVES_BOOTS_HELMET && _item.identity && _item.upgradeLv < 9)
				? (_item.mainType == 1 && (_item.subType == 1 || _item.subType == 2))
			    : (_flag == FLAG_FILTER_UPGRADE_WEAPON && _item.identity && _item.mainType == 1 && _item.subType == 0 && _item.upgradeLv < 19)
				|| (_flag == FLAG_FILTER_SELL 
				&& (_item.mainType == 0 && _item.subType != 12 && _item.subType != 15 && _item.subType != 17 && _item.subType != 18
				&& _item.subType != 19 && _item.subType != 20 && _item.subType != 23 && _item.subType != 23 && _item.subType != 24 && _item.subType != 5
				&& _item.subType != 10 && _item.subType != 11 && _item.num != 268 && _item.num != 260 && _item.num != 261 && _item.num != 301
				|| _item.mainType == 1))
			) {
			return true;
		}
		return false;
	}
}
