/*
 * Holds integer IDs for the game's buttons as compile-time constants in one nested class, each
 * derived from a single base value so the groups never collide.
 */
package ch.kingdoms.market;

public class ID {
	
	//Button IDs
	public class BTN {
		
		/**
		 * Every other ID is this base plus an offset, so moving the base shifts all of them
		 * together.
		 */
		public static final int DPAD_DIR 			= 10000;
		public static final int DPAD_FIRE 			= DPAD_DIR + 1;
		public static final int DPAD_CANCLE 		= DPAD_DIR + 2;
		public static final int DPAD_SKIP			= DPAD_DIR + 3;
		
		/**
		 * The seven quick slots use consecutive offsets 10 to 16, for example DPAD_QUICK_SLOT3 =
		 * 10000 + 12 = 10012.
		 */
		public static final int DPAD_QUICK_SLOT1 	= DPAD_DIR + 10;
		public static final int DPAD_QUICK_SLOT2 	= DPAD_DIR + 11;
		public static final int DPAD_QUICK_SLOT3 	= DPAD_DIR + 12;
		public static final int DPAD_QUICK_SLOT4 	= DPAD_DIR + 13;
		public static final int DPAD_QUICK_SLOT5 	= DPAD_DIR + 14;
		public static final int DPAD_QUICK_SLOT6 	= DPAD_DIR + 15;
		public static final int DPAD_QUICK_SLOT7 	= DPAD_DIR + 16;
		
		public static final int DPAD_INFO			= DPAD_DIR + 20;
		public static final int DPAD_WORLD_MAP 		= DPAD_DIR + 21;
		
		public static final int DPAD_QUICK_SAVE 	= DPAD_DIR + 22;
		
		/**
		 * Each group starts on its own multiple of ten (30, 40, 50, 60, 80), leaving unused values
		 * between groups for new members.
		 */
		public static final int GAMEMENU_INFO		= DPAD_DIR + 30;
		public static final int GAMEMENU_WORLD_MAP 	= DPAD_DIR + 31;
		public static final int GAMEMENU_QUICK_SAVE = DPAD_DIR + 32;
		public static final int GAMEMENU_BUY_POINT 	= DPAD_DIR + 33;
		
		public static final int INFO_BACK 			= DPAD_DIR + 40;
		
		public static final int CONFIRM_YES			= DPAD_DIR + 50;
		public static final int CONFIRM_NO			= DPAD_DIR + 51;
		public static final int CONFIRM_EXIT		= DPAD_DIR + 52;
		public static final int CONFIRM_BUY			= DPAD_DIR + 53;
		public static final int CONFIRM_SELL		= DPAD_DIR + 54;
		
		/**
		 * The item actions use offsets 60 to 69 and so fill their decade completely; a tenth item
		 * action would reach 70.
		 */
		public static final int ITEM_USE 			= DPAD_DIR + 60;
		public static final int ITEM_EQUIP 			= DPAD_DIR + 61;
		public static final int ITEM_QUICK_SLOT		= DPAD_DIR + 62;
		public static final int ITEM_DELETE			= DPAD_DIR + 63;
		public static final int ITEM_POPUP_EXIT		= DPAD_DIR + 64;
		public static final int ITEM_BUY 			= DPAD_DIR + 65;
		public static final int ITEM_SELL 			= DPAD_DIR + 66;
		public static final int ITEM_SELECT 		= DPAD_DIR + 67;
		public static final int ITEM_DEPOSIT		= DPAD_DIR + 68; // 은행에 저장
		public static final int ITEM_WITHDRAW		= DPAD_DIR + 69; // 은행에서 물건 찾음
		
		public static final int HERO_HMPMP_VIEW		= DPAD_DIR + 80;
	}	
}
