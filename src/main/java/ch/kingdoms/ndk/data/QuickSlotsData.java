/*
 * Keeps two rows of six quick slots, A and B, which addInA and addInB fill by index. The inventory
 * items and hero info are fetched once, when the object is created. getIconResId, getCount and
 * QSlot.isEqualItem look items up in that inventory by a slot's chkNum. getIconResId builds a
 * drawable name and resolves it in the ch.kingdoms.market package.
 */
package ch.kingdoms.ndk.data;

import android.content.res.Resources;

import ch.android.api.ui.ChItemButton;
import ch.kingdoms.ndk.NdkUiEventManager;

public class QuickSlotsData {
	private final QSlot[] A_SLOTS = new QSlot[6];
	private final QSlot[] B_SLOTS = new QSlot[6];
	/**
	 * Bound once at construction, so a later callNativeGetInven result is only seen by a new
	 * QuickSlotsData.
	 */
	private final Inven.Item[] ITEMS = NdkUiEventManager.callNativeGetInven().getItems();
	private final HeroStatus HERO = NdkUiEventManager.callNativeGetHeroInfo();
	public QuickSlotsData(){}
	
	public void addInA(int _index
			, byte _slotState
			, byte _type
			, short _chkNum
			, short _resTargetNum
			, boolean _use
			, int _coolTimeFrm
			, int _coolTimeMaxFrm){
		// Replaces any slot already at this index; the index must be 0 to 5.
		A_SLOTS[_index] = new QSlot( _slotState, _type, _chkNum, _resTargetNum, _use, _coolTimeFrm, _coolTimeMaxFrm);
	}

	public void addInB(int _index
			, byte _slotState
			, byte _type
			, short _chkNum
			, short _resTargetNum
			, boolean _use
			, int _coolTimeFrm
			, int _coolTimeMaxFrm){
		B_SLOTS[_index] = new QSlot( _slotState, _type, _chkNum, _resTargetNum, _use, _coolTimeFrm, _coolTimeMaxFrm);
	}
	
	public QSlot getSlotInA(int _index ){
		return A_SLOTS[_index];
	}
	
	public QSlot getSlotInB(int _index ){
		return B_SLOTS[_index];
	}
	
	public QSlot [] getSlotA(){
		return A_SLOTS;
	}
	
	public QSlot [] getSlotB(){
		return B_SLOTS;
	}
	
	public final int getIconResId( Resources res, QSlot slot )
	{
		// Stays -1 when chkNum is below -1, or when chkNum is 0 or more and type is not 0, 1 or 2.
		// getIdentifier itself returns 0 when no resource has the built name.
		int resId = -1;
		
		if ( slot.chkNum > -1 )
		{
			switch ( slot.type )
			{
			case 0:
				resId = res.getIdentifier( "itemimg_" + ChItemButton.getItemNum( ITEMS[slot.chkNum] ), "drawable", "ch.kingdoms.market" );
				break;
			case 1:
				resId = res.getIdentifier( "sicon_" + slot.chkNum, "drawable", "ch.kingdoms.market" );
				break;
			case 2:
				// A job of 6 is replaced by the hero's tmpJob. The job is then raised by one and
				// multiplied by six, so job 2 with chkNum 3 gives (3 * 6) + 3 = 21, which is
				// sicon_21.
				int tmpJob = 0;
				if ( HERO.getJob() == 6 )
					tmpJob = HERO.getTmpJob();
				else
					tmpJob = HERO.getJob();
				
				tmpJob++;
				
				int iconIndex = (tmpJob * 6) + slot.chkNum;
				resId = res.getIdentifier( "sicon_" + iconIndex, "drawable", "ch.kingdoms.market" );
				break;
			}
		}
		else if ( slot.chkNum == -1 )
		{
			// A chkNum of -1 means the slot has no inventory entry. The icon is then built from
			// resTargetNum and the item resource that native code returns for it.
			resId = res.getIdentifier( "itemimg_" + ChItemButton.getItemNum( slot.resTargetNum, NdkUiEventManager.callNativeGetItemRes( slot.resTargetNum ) ), "drawable", "ch.kingdoms.market" );
		}
		
		return resId;
	}
	
	public final int getCount( QSlot slot )
	{
		int count = 0;
		
		// Only item slots (type 0) that point at an inventory entry report a count; every other
		// slot gives 0.
		if ( slot.chkNum > -1 && slot.type == 0 )
			count = ITEMS[slot.chkNum].count;
		
		return count;
	}
	
	public class QSlot {
		byte slotState;
		byte type;
		short chkNum;
		short resTargetNum;
		boolean use;
		int coolTimeFrm;
		int coolTimeMaxFrm;
		
		public QSlot( byte _slotState
					, byte _type
					, short _chkNum
					, short _resTargetNum
					, boolean _use
					, int _coolTimeFrm
					, int _coolTimeMaxFrm){
			this.slotState = _slotState;
			this.type = _type;
			this.chkNum = _chkNum;
			this.resTargetNum = _resTargetNum;
			this.use = _use;
			this.coolTimeFrm = _coolTimeFrm;
			this.coolTimeMaxFrm = _coolTimeMaxFrm;
		}
		
		@Override
		public String toString() {
			return "slotState:" +slotState +",type:"+type +"chkNum:"+chkNum+"use:"+use;
		}
		
		public final byte getSlotState() {
			return slotState;
		}
		public final byte getType() {
			return type;
		}
		public final short getChkNum() {
			return chkNum;
		}
		public final short getResTargetNum() {
			return resTargetNum;
		}
		public final boolean isUse() {
			return use;
		}
		public final int getCoolTimeFrm() {
			return coolTimeFrm;
		}
		public final int getCoolTimeMaxFrm() {
			return coolTimeMaxFrm;
		}
		public final void setSlotState(byte slotState) {
			this.slotState = slotState;
		}
		public final void setType(byte type) {
			this.type = type;
		}
		public final void setChkNum(short chkNum) {
			this.chkNum = chkNum;
		}
		public final void setResTargetNum(short resTargetNum) {
			this.resTargetNum = resTargetNum;
		}
		public final void setUse(boolean use) {
			this.use = use;
		}
		public final void setCoolTimeFrm(int coolTimeFrm) {
			this.coolTimeFrm = coolTimeFrm;
		}
		public final void setCoolTimeMaxFrm(int coolTimeMaxFrm) {
			this.coolTimeMaxFrm = coolTimeMaxFrm;
		}
		
		public final boolean isEqualItem( String name )
		{
			// Bounds-checks chkNum against the inventory and compares only items of subType 0, 1
			// or 2, ignoring letter case.
			if ( chkNum > -1 && chkNum < ITEMS.length
					&& ( ITEMS[chkNum].subType == 0
					|| ITEMS[chkNum].subType == 1
					|| ITEMS[chkNum].subType == 2 ) )
			{
				return ITEMS[chkNum].name.equalsIgnoreCase( name );
			}
			
			return false;
		}
		
	}
}
