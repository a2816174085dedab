/*
 * Builds a detail panel for one inventory item: a title row (icon, name, socket icons, level,
 * price), a scrollable HTML description, and a row of action buttons chosen by the store type. All
 * of the work happens once, in the constructor. It reads the hero from the native layer, asks
 * createButtons for the buttons and places them, and renders the text from getExplain. getExplain
 * hands off to a per-category builder, and each builder ends with getSocketTxt. Callers attach one
 * click listener to every button through setOnClickListener after construction and tell the
 * buttons apart by their ids.
 */
package ch.android.api.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

import java.util.ArrayList;

public class ChItemInfoView extends ChRelativeLayout{
	
	/**
	 * Store types are passed to the constructor and decide three things: which button appears,
	 * which price field is shown, and whether the name colour depends on identification; a value
	 * not listed here gets the default button with id 10067.
	 */
	public static final int STORE_TYPE_NOT = 0;
	public static final int STORE_TYPE_BUY = 1;
	public static final int STORE_TYPE_SELL = 2;
	public static final int STORE_TYPE_BLACKSMITH = 3;
	public static final int STORE_TYPE_POSIT = 4;
	public static final int STORE_TYPE_WITHDRAW = 5;
	public static final int STORE_TYPE_BRANDSHOP = 6;
	public static final int STORE_TYPE_SELECT = 7;
	public static final int STORE_TYPE_ONLYVIEW = 8;
	
	/**
	 * Ids for the title-row children, used so RelativeLayout rules can anchor one child to
	 * another; they must stay distinct within itemTitleLayout.
	 */
	private final int ID_ITEM_ICON = 100;
	private final int ID_ITEM_NAME = 101;
	private final int ID_ITEM_LV_AND_MONEY = 102;
	private final int ID_ITEM_EXPLAIN = 103;
	
	/**
	 * The second socket is anchored RIGHT_OF FIRST_SOCKET, so these two ids must differ from each
	 * other and from the title-row ids.
	 */
	private final int FIRST_SOCKET = 105;
	private final int SECOND_SOCKET = 106;
	
	/**
	 * Read once in the constructor and used by createButtons for the job check on equipment.
	 */
	private HeroStatus hero;

	/**
	 * Kept so helpers such as createButton and getExplain's callers can build child views after
	 * the constructor has assigned it.
	 */
	private final Context CONTEXT;
	/**
	 * Returned by getItem, so a click handler can learn which item the panel shows.
	 */
	private final Inven.Item ITEM;
	
	// item info view member widgets
	private ChNewItemButton ITEM_ICON;
	/**
	 * May be null (equipped or quest items), so every loop over it checks for null first.
	 */
	private ChImageButton[] BTNS;
	
	/**
	 * <li>_item : item to show</li>
	 * <li>_storeType : one of the STORE_TYPE_* values, decides the buttons and the price shown</li>
	 * @param context
	 * @param _item
	 * @param _storeType
	 */
	public ChItemInfoView(Context context, Inven.Item _item, int _storeType) {
		super(context);
		// Must run before createButtons below, because the equipment branch there calls
		// hero.getJob().
		hero = NdkUiEventManager.callNativeGetHeroInfo();
		ChLinearLayout lLayout = new ChLinearLayout(context);
		lLayout.setOrientation(ChLinearLayout.VERTICAL);
		CONTEXT = context;
		ITEM = _item;
		
		//=========================== 아이템 아이콘 제작 ===================================//
		ITEM_ICON = new ChNewItemButton(context);
		ITEM_ICON.setId(ID_ITEM_ICON);
		ITEM_ICON.setItem(_item);
		ITEM_ICON.setInteractiveFromTouch(false);
		ITEM_ICON.setPadding(0, 0, 0, 0);
		
		BTNS = createButtons(_storeType, _item);
		
		//========================== 아이템 타이틀 레이아웃 제작  ===============//
		ChRelativeLayout itemTitleLayout = new ChRelativeLayout(context);
		
		RelativeLayout.LayoutParams rlp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		itemTitleLayout.addView(ITEM_ICON, rlp0);
		
		// 아이템 이름 제작
		ChTextView itemName = new ChTextView(CONTEXT);
		itemName.setId(ID_ITEM_NAME);
		// For example, name "Sword" with upgradeLv 3 shows "Sword +3"; a level of 0 or less shows
		// the bare name.
		if(_item.upgradeLv > 0){
			itemName.setText(_item.name+" +"+_item.upgradeLv);
		}else{
			itemName.setText(_item.name);
		}
		
		// Buy and brand-shop panels always show the grade colour; every other store type shows it
		// only for identified items and uses opaque white otherwise.
		if(_storeType == STORE_TYPE_BUY || _storeType == STORE_TYPE_BRANDSHOP){
			itemName.setTextColor(getItemNameColor(ITEM));
		}else{
			if(_item.identity){
				itemName.setTextColor(getItemNameColor(ITEM));
			}else{
				itemName.setTextColor(0xffffffff);
			}
		}
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.RIGHT_OF, ID_ITEM_ICON);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		itemTitleLayout.addView(itemName, rlp1);
		
		// 소켓 제작
		if(_item.identity){
			DisplayInfo di = DisplayInfo.getInstance();
			if(_item.firstExist){
				ChImageView firstSocketView = new ChImageView(context);
				firstSocketView.setImageResource(getSocketResId(_item.firstSocketMainType, _item.firstSocketSubType));
				firstSocketView.setId(FIRST_SOCKET);
				
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.RIGHT_OF, ID_ITEM_NAME);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlp.topMargin = (int) (4 * di.density);
				rlp.leftMargin = rlp.rightMargin = (int) (2 * di.density);
				itemTitleLayout.addView(firstSocketView, rlp);
			}
			
			if(_item.secondExist){
				ChImageView secondSocketView = new ChImageView(context);
				secondSocketView.setImageResource(getSocketResId(_item.secondSocketMainType, _item.secondSocketSubType));
				secondSocketView.setId(SECOND_SOCKET);
				
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.RIGHT_OF, FIRST_SOCKET);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlp.topMargin = (int) (4 * di.density);
				rlp.leftMargin = rlp.rightMargin = (int) (2 * di.density);
				itemTitleLayout.addView(secondSocketView, rlp);
			}
		}
		
		// 아이템 레벨 제작 (장비 중 반지 제외)
		ChTextView itemLv = null;
		// A level label is shown only for mainType 1 items whose subType is not 3 (the subType
		// that getExplain sends to getRingExplain); the cast to int drops any fraction of limitLv.
		if(ITEM.mainType==1 && ITEM.subType!=3){
			itemLv = new ChTextView(CONTEXT);
			itemLv.setId(ID_ITEM_LV_AND_MONEY);
			itemLv.setText("Lv."+(int)_item.limitLv);
			itemLv.setTextColor(0xffffffff);
			
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.RIGHT_OF, ID_ITEM_ICON);
			rlp.addRule(RelativeLayout.BELOW, ID_ITEM_NAME);
			itemTitleLayout.addView(itemLv, rlp);
		}
		
		// 아이템 가격 제작
		String price;
		// BUY and SELECT show buyPrice, BRANDSHOP shows cashBuyPrice with the cash icon, and every
		// other store type shows sellPrice with the money icon.
		if(_storeType == STORE_TYPE_BUY || _storeType == STORE_TYPE_SELECT){
			price = String.valueOf(_item.buyPrice);
		}else if(_storeType == STORE_TYPE_BRANDSHOP){
			price = String.valueOf(_item.cashBuyPrice);
		}else{
			price = String.valueOf(_item.sellPrice);
		}
		
		ChImageTextView sellPrice = new ChImageTextView(context, _storeType==STORE_TYPE_BRANDSHOP?R.drawable.cash_icon:R.drawable.money_icon, String.valueOf(price));
		
		RelativeLayout.LayoutParams rlp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The price sits right of the level label when that label exists and right of the icon
		// otherwise; in both cases it sits below the name.
		if(itemLv == null){
			rlp6.addRule(RelativeLayout.RIGHT_OF, ID_ITEM_ICON);
		}else{
			rlp6.addRule(RelativeLayout.RIGHT_OF, ID_ITEM_LV_AND_MONEY);
		}
		rlp6.addRule(RelativeLayout.BELOW, ID_ITEM_NAME);
		itemTitleLayout.addView(sellPrice, rlp6);
		
		lLayout.addView(itemTitleLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// 아이템 설명 텍스트 제작
		ChTextView itemExplain = new ChTextView(CONTEXT);
		itemExplain.setId(ID_ITEM_EXPLAIN);
		// getExplain returns an HTML fragment of font tags and <br /> breaks; it is an empty
		// string when mainType is not 0, 1 or 2, or when an equipment subType matches no case.
		itemExplain.setText(Html.fromHtml(getExplain(ITEM)));
		itemExplain.setPadding(0, 0, 0, 0);
		
		ScrollView scrollView = new ScrollView(CONTEXT);
		scrollView.addView(itemExplain);
		
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A weight of 1 makes the scroll view take the vertical space left over by the title row
		// and the button row, so a long description scrolls instead of pushing the buttons away.
		lp1.weight = 1.0f;
		lLayout.addView(scrollView, lp1);
		
		// lLayout is added to this view before the button loop, so the 10063 button added later
		// with super.addView is drawn over it in the top-right corner.
		super.addView(lLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		// 버튼 생성
		ChLinearLayout btnsLayout = new ChLinearLayout(CONTEXT);
		btnsLayout.setOrientation(ChLinearLayout.HORIZONTAL);
		
		if(BTNS != null){
			for (View button : BTNS) {
				button.setPadding(0, 0, 0, 0);
				
				LinearLayout.LayoutParams rlp = null;
				// Every id except 10063 goes into the horizontal row, in array order. 10063 is
				// placed in the top-right corner of this view with a 17 dp top margin. An id not
				// listed here is never added.
				switch (button.getId()) {
				case 10060:
				case 10061:
				case 10065:
				case 10066:
				case 10067:
				case 10068:
				case 10069:
					rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					btnsLayout.addView(button, rlp);
					break;
				case 10063:
					// 버리기 버튼은 우측 상단에 배치
					rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlp1.topMargin = (int) (17 * DisplayInfo.getInstance().density);
					super.addView(button, rlp1);
					break;
				case 10062:
					rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					btnsLayout.addView(button, rlp);
					break;
				}
			}
		}
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 0, 0, 0);
		lLayout.addView(btnsLayout, lp2);
	}
	
	public Inven.Item getItem(){
		return ITEM;
	}
	
	/**
	 * Maps a socket's type pair to a drawable: for main type 1 or 2, subTypes 0 to 2 each get
	 * their own colour and any other subType gets the last colour; any other main type gets
	 * socket_default. For example, main 2 with sub 5 gives socket_purple.
	 */
	private int getSocketResId(int mainType, int subType){
		int resId;
		if(mainType == 1){
			switch (subType) {
			case 0:
				resId = R.drawable.socket_red;
				break;
			case 1:
				resId = R.drawable.socket_green;
				break;
			case 2:
				resId = R.drawable.socket_yellow;
				break;
			default:
				resId = R.drawable.socket_blue;
				break;
			}
		}else if(mainType == 2){
			switch (subType) {
			case 0:
				resId = R.drawable.socket_navy;
				break;
			case 1:
				resId = R.drawable.socket_orange;
				break;
			case 2:
				resId = R.drawable.socket_white;
				break;
			default:
				resId = R.drawable.socket_purple;
				break;
			}
		}else{
			resId = R.drawable.socket_default;
		}
		
		return resId;
	}

	public void setItem(Inven.Item _item){
	}
	
	/**
	 * Forwards the listener to every action button instead of this container, so the panel itself
	 * never receives clicks; when BTNS is null the listener is dropped.
	 */
	@Override
	public void setOnClickListener(OnClickListener _ocl){
		if(BTNS != null){
			for (ChImageButton btn : BTNS) {
				btn.setOnClickListener(_ocl);
			}
		}
	}
	
	/**
	 * _storeType 값에 따라서 버튼을 만들어서 넘겨주는 메서드
	 */
	private ChImageButton[] createButtons(int _storeType, Inven.Item _item){
		
		// Outside the store, the result is null for equipped equipment and for quest items. It is
		// an empty array when a mainType 0 item matches the excluded subtypes and is not
		// deletable, and also for a mainType outside 0 to 2. STORE_TYPE_ONLYVIEW always yields an
		// empty array.
		ArrayList<ChImageButton> btns = new ArrayList<ChImageButton>();
		if(_storeType == STORE_TYPE_NOT){
			if (_item.mainType == 0) {
				// 비급서
				if(_item.subType == 5
						|| _item.subType == 6
						|| _item.subType == 7
						|| _item.subType == 8
						|| _item.subType == 14
						|| _item.num == 268
						|| _item.subType == 17
						|| _item.num == 301){
					
				}else{
					// Every consumable not excluded above gets the use button; the quickslot
					// button is added only for subTypes 0, 2 and 13, and never for num 295 or
					// subType 20.
					btns.add(createButton(10060,
							R.drawable.useup_btn, R.drawable.usedown_btn));
					
					if(_item.num == 295 
							|| _item.subType == 20){
						
					}else if(_item.subType == 0
							|| _item.subType == 2
							|| _item.subType == 13){
						
						btns.add(createButton(10062,
								R.drawable.quickslotup_btn, R.drawable.quickslotdown_btn));
					}
				}
				// The native layer decides whether the item can be discarded; num 288 gets no
				// garbage button even when it is deletable.
				if(NdkUiEventManager.isDeletable(_item.num)){
					if(_item.num != 288){
						btns.add(createButton(10063,
								R.drawable.garbage_btn, R.drawable.garbage_btn));
					}
				}
				
			} else if (_item.mainType == 1) {
				// 장비
				if (_item.isEquip) {
					// Returns null rather than an empty array; the constructor and
					// setOnClickListener both guard against null.
					return null;
				}
				
				int job = hero.getJob();
				
				// The equip button needs an identified item and one of three things: a subType
				// other than 0; subType 0 with job below 4 and secondSubType equal to job; or job
				// 6 with secondSubType equal to the temporary job. For example, job 2 with
				// secondSubType 2 shows it, while secondSubType 1 does not.
				if(_item.identity){
					// 식별된 아이템에 대한 처리
					if((_item.subType==0 
							&& job<4 
							&& _item.secondSubType==job)
						|| (job==6 && _item.secondSubType==hero.getTmpJob())
						|| _item.subType!=0){
						
						btns.add(createButton(10061, 
								R.drawable.equipup_btn, R.drawable.equipdown_btn));
					}
				}
				
				if(NdkUiEventManager.isDeletable(_item.num)){
					btns.add(createButton(10063,
							R.drawable.garbage_btn, R.drawable.garbage_btn));
				}
				
			} else if (_item.mainType == 2) {
				// 퀘스트아이템
				return null;
			}
		}else if(_storeType == STORE_TYPE_BUY || _storeType == STORE_TYPE_BRANDSHOP){
			btns.add(createButton(10065, R.drawable.buyup_btn, R.drawable.buydown_btn));
		}else if(_storeType == STORE_TYPE_SELL){
			btns.add(createButton(10066, R.drawable.sellup_btn, R.drawable.selldown_btn));
		}else if(_storeType == STORE_TYPE_BLACKSMITH){
			// Blacksmith, deposit, withdraw and the default case all share id 10067 and differ
			// only in drawables, so a click handler cannot tell them apart by id alone.
			btns.add(createButton(10067, R.drawable.ok_up_btn, R.drawable.ok_down_btn));
		}else if(_storeType == STORE_TYPE_POSIT){
			btns.add(createButton(10067, R.drawable.depositup_btn, R.drawable.depositdown_btn));
		}else if(_storeType == STORE_TYPE_WITHDRAW){
			btns.add(createButton(10067, R.drawable.retriveup_btn, R.drawable.retrivedown_btn));
		}else if(_storeType == STORE_TYPE_ONLYVIEW){
			// 보기 전용: 버튼 없음
		}else{
			btns.add(createButton(10067, R.drawable.ok_up_btn, R.drawable.ok_down_btn));
		}
		
		// toArray with a zero-length array returns a new array of the right type sized to the
		// list.
		return btns.toArray(new ChImageButton[0]);
	}
	
	private ChImageButton createButton(int _id, int _upId, int _downId){
		ChImageButton btn = new ItemButton(CONTEXT, _upId, _downId);
		btn.setId(_id);
		
		return btn;
	}
	
	/**
	 * Button whose size always matches its up bitmap, whatever the parent asks for.
	 */
	private class ItemButton extends ChImageButton{
		public ItemButton(Context context, int _upDrawable, int _downDrawable) {
			super(context, _upDrawable, _downDrawable);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			// Replaces the measured size that super.onMeasure computed, so the measure specs are
			// ignored and the parent's constraints cannot shrink the button.
			super.setMeasuredDimension(
					BmpUtil.getBmpWidth(getResources(), f_upDrawable),
					BmpUtil.getBmpHeight(getResources(), f_upDrawable));
		}
	}
	
	/**
	 * Equipment goes by subType: 0 to getWeaponExplain, 1 to getArmourExplain, 2 to
	 * getSetArmourExplain, 3 to getRingExplain. Consumables and quest items show the native
	 * resource's explain text in white.
	 */
	private String getExplain(Inven.Item _item){
		StringBuffer strBuffer = new StringBuffer();
		
		if(_item.mainType == 1){
			switch(_item.subType){
			case 1:
				strBuffer.append(getArmourExplain(_item));
				break;
			case 2:
				strBuffer.append(getSetArmourExplain(_item));
				break;
			case 3:
				strBuffer.append(getRingExplain(_item));
				break;
			case 0:
				strBuffer.append(getWeaponExplain(_item));
				break;
			}
		}else if(_item.mainType == 0 || _item.mainType == 2){
			String colorTxt = "<font color='#ffffff'>";
			strBuffer.append(colorTxt+NdkUiEventManager.callNativeGetItemRes(_item.num).explain+"</font>");
		}
		
		return strBuffer.toString();
	}
	
	private String getRingExplain(Inven.Item _item){
		StringBuffer strBuffer = new StringBuffer();
		
		String colorTxt = "<font color='#ffffff'>";
		// The first line uses option text secondSubType+2 with option[0]; for example,
		// secondSubType 1 looks up text 3.
		strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(_item.secondSubType+2)+_item.option[0]+"<br />"+"</font>");
		
		
		if(_item.identity){
			strBuffer.append(colorTxt);
			
			// A negative equipOption slot means the option is absent; each slot at 0 or above adds
			// one line, slots 4 and 5 with a percent sign, and slots 9 to 14 map to texts 34 to 39
			// with no value.
			if(_item.equipOption[0] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(_item.secondSubType+2)+_item.equipOption[0]+"<br />");
			}
			if(_item.equipOption[1] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(10)+_item.equipOption[1]+"<br />");
			}
			if(_item.equipOption[2] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(11)+_item.equipOption[2]+"<br />");
			}
			if(_item.equipOption[3] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(26)+_item.equipOption[3]+"<br />");
			}
			if(_item.equipOption[4] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(42)+_item.equipOption[4]+"%"+"<br />");
			}
			if(_item.equipOption[5] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(43)+_item.equipOption[5]+"%"+"<br />");
			}
			if(_item.equipOption[6] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(28)+_item.equipOption[6]+"<br />");
			}
			if(_item.equipOption[7] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(29)+_item.equipOption[7]+"<br />");
			}
			if(_item.equipOption[8] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(18)+_item.equipOption[8]+"<br />");
			}
			for(int i=0; i<6; i++){
				if(_item.equipOption[i+9] >= 0){
					strBuffer.append(NdkTextLoader.getOptionTxt(34+i)+"<br />");
				}
			}
			if(_item.equipOption[15] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(44)+"<br />");
			}
			if(_item.equipOption[16] >= 0){
				strBuffer.append(NdkTextLoader.getOptionTxt(45)+"<br />");
			}
			strBuffer.append("</font>");
		}else{
			// An unidentified ring shows only option text 9, but its socket lines are still
			// appended below.
			strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(9)+"<br />"+"</font>");
		}
		
		// 소켓 정보
		strBuffer.append(getSocketTxt(_item));
		
		return strBuffer.toString();
	}
	
	private String getSetArmourExplain(Inven.Item _item){
		StringBuffer strBuffer = new StringBuffer();
		
		String colorTxt = "<font color='#ffffff'>";
		// The value is option[0] plus upLv; for example, 10 and 2 show 12.
		strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(1)+(_item.option[0]+_item.upLv)+"<br />"+"</font>");
		
		// First text index for each thirdSubType; thirdSubType must be 0 to 5 or the lookup throws
		// ArrayIndexOutOfBoundsException.
		int txtTarget[] = {55, 60, 66, 72, 78, 85};
		
		colorTxt = "<font color='#00ffff'>";
		strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(54)+"<br /> "+"</font>");
		// Adds one line per equipOptionCount, whether or not the item is identified; for example,
		// thirdSubType 2 with a count of 3 shows texts 66, 67 and 68.
		for(int i=0; i<_item.equipOptionCount; i++){
			strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(txtTarget[_item.thirdSubType]+i)+"<br />"+"</font>");
		}
		
		// 소켓 정보
		strBuffer.append(getSocketTxt(_item));
		
		return strBuffer.toString();
	}
	
	private String getArmourExplain(Inven.Item _item){
		StringBuffer strBuffer = new StringBuffer();
		String colorTxt = "<font color='#ffffff'>";
		
		// Same base line as the set armour: option text 1 with option[0] plus upLv.
		strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(1)+(_item.option[0]+_item.upLv)+"<br />"+"</font>");
		
		if(_item.identity){
			colorTxt = "<font color='#00ffff'>";
			
			if(_item.equipOption[0] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(26)+(int)_item.equipOption[0]+"<br />"+"</font>");
			}
			if(_item.equipOption[1] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(27)+(int)(_item.equipOption[1])+"%<br />"+"</font>");
			}
			if(_item.equipOption[2] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(28)+(int)_item.equipOption[2]+"<br />"+"</font>");
			}
			if(_item.equipOption[3] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(29)+(int)_item.equipOption[3]+"<br />"+"</font>");
			}
			if(_item.equipOption[4] >= 0){
				// Slot 4 holds a skill index for getSkillTxt, not a value to print.
				strBuffer.append(colorTxt+NdkTextLoader.getSkillTxt(_item.equipOption[4])+" "+NdkTextLoader.getOptionTxt(21)+"<br />"+"</font>");
			}
			if(_item.equipOption[5] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(31)+"<br />"+"</font>");
			}
			if(_item.equipOption[6] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(32)+"<br />"+"</font>");
			}
			if(_item.equipOption[7] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(20)+(int)_item.equipOption[7]+"<br />"+"</font>");
			}
			if(_item.equipOption[8] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(33)+"<br />"+"</font>");
			}
			
			// Slots 9 to 14 map to option texts 34 to 39 and print no value.
			for(int i=0; i<6; i++){
				if(_item.equipOption[i+9] >= 0){
					strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(34+i)+"<br />"+"</font>");
				}
			}
			if(_item.equipOption[15] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(40)+(int)_item.equipOption[15]+"%<br />"+"</font>");
			}
			if(_item.equipOption[16] >= 0){
				strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(41)+(int)_item.equipOption[16]+"<br />"+"</font>");
			}
		}else{
			strBuffer.append(colorTxt+NdkTextLoader.getOptionTxt(9)+"</font>");
		}
		
		// 소켓 정보
		strBuffer.append(getSocketTxt(_item));
		
		return strBuffer.toString();
	}
	
	private String getWeaponExplain(Inven.Item _item){
		String txt="";
		String colorTxt = "<font color='#ffffff'>";
		
		// Damage range, for example option 5 and 9 with upLv 2 shows "7~11".
		txt += colorTxt+NdkTextLoader.getOptionTxt(0)+(_item.option[0]+_item.upLv)+"~"+(_item.option[1]+_item.upLv)+"<br />"+"</font>";
		
		// The block line appears only when secondSubType is 0, showing option[2] plus upBlockNum
		// as a percentage.
		if(_item.secondSubType==0){
			txt += colorTxt+NdkTextLoader.getOptionTxt(6)+(_item.option[2]+_item.upBlockNum)+"%"+"<br />"+"</font>";
		}
		
		if(!_item.identity){
			txt += colorTxt+NdkTextLoader.getOptionTxt(9)+"</font>";
		}else{
			
			txt += "<font color='#00ffff'>";
			if(_item.equipOption[0] >= 0){
				txt+=NdkTextLoader.getOptionTxt(10)+_item.equipOption[0]+"<br />";
			}
			if(_item.equipOption[1] >= 0){
				txt+=NdkTextLoader.getOptionTxt(11)+_item.equipOption[1]+"<br />";
			}
			if(_item.equipOption[2] >= 0){
				txt+=NdkTextLoader.getOptionTxt(12)+_item.equipOption[2]+"<br />";
			}
			if(_item.equipOption[3] >= 0){
				txt+=NdkTextLoader.getOptionTxt(13)+_item.equipOption[3]+"%"+"<br />";
			}
			if(_item.equipOption[4] >= 0){
				txt+=NdkTextLoader.getOptionTxt(14)+_item.equipOption[4]+"%"+"<br />";
			}
			if(_item.equipOption[5] >= 0){
				txt+=NdkTextLoader.getOptionTxt(15)+_item.equipOption[5]+"%"+"<br />";
			}
			if(_item.equipOption[6] >= 0){
				txt+=NdkTextLoader.getOptionTxt(16)+"<br />";
			}
			if(_item.equipOption[7] >= 0){
				txt+=NdkTextLoader.getOptionTxt(17)+"<br />";
			}
			if(_item.equipOption[8] >= 0){
				txt+=NdkTextLoader.getOptionTxt(18)+_item.equipOption[8]+"<br />";
			}
			if(_item.equipOption[9] >= 0){
				txt+=NdkTextLoader.getOptionTxt(19)+"<br />";
			}
			if(_item.equipOption[10] >= 0){
				txt+=NdkTextLoader.getOptionTxt(20)+_item.equipOption[10]+"<br />";
			}
			if(_item.equipOption[11] >= 0){
				// A value of 6 shows fixed text 22; any other value picks skill text
				// secondSubType*12+12+value, so secondSubType 1 with value 3 gives skill 27.
				if(_item.equipOption[11] == 6){
					txt+=NdkTextLoader.getOptionTxt(22)+"<br />";
				}else{
					txt+="<font color='#00ffff'>"
					+NdkTextLoader.getSkillTxt(_item.secondSubType*12+12+_item.equipOption[11])
					+" "
					+NdkTextLoader.getOptionTxt(21)
					+"<br />"
					+"</font>";
				}
			}
			if(_item.equipOption[12] >= 0){
				txt+=NdkTextLoader.getOptionTxt(23)+"<br />";
			}
			if(_item.equipOption[13] >= 0){
				txt+=NdkTextLoader.getOptionTxt(24)+_item.equipOption[13]+"%"+"<br />";
			}
			if(_item.equipOption[14] >= 0){
				txt+=NdkTextLoader.getOptionTxt(25)+_item.equipOption[14]+"%"+"<br />";
			}
			// Closes the cyan font tag opened before the option lines.
			txt += "</font>";
		}
		
		// 소켓 정보
		txt += getSocketTxt(_item);
		
		return txt;
	}
	
	/**
	 * Only sockets that exist and have a non-zero main type add a line. Main type 1 uses option
	 * text subType+49 and other main types use subType+2, with the socket data shown as a
	 * percentage. For example, main 1, sub 2, data 5 gives text 51 followed by "5% ".
	 */
	private String getSocketTxt(Inven.Item _item){
		String txt="";
		
		if(_item.firstExist){
			if(_item.firstSocketMainType != 0){
				if(_item.firstSocketMainType == 1){
					txt +="<font color='#00ffff'>"+NdkTextLoader.getOptionTxt(_item.firstSocketSubType+49)+_item.firstSocketData+"% <br />"+"</font>";
				}else{
					txt +="<font color='#00ffff'>"+NdkTextLoader.getOptionTxt(_item.firstSocketSubType+2)+_item.firstSocketData+"% <br />"+"</font>";
				}
			}
		}
		
		if(_item.secondExist){
			if(_item.secondSocketMainType != 0){
				if(_item.secondSocketMainType == 1){
					txt +="<font color='#00ffff'>"+NdkTextLoader.getOptionTxt(_item.secondSocketSubType+49)+_item.secondSocketData+"% <br />"+"</font>";
				}else{
					txt +="<font color='#00ffff'>"+NdkTextLoader.getOptionTxt(_item.secondSocketSubType+2)+_item.secondSocketData+"% <br />"+"</font>";
				}
			}
		}
		
		return txt;
	}
	
	/**
	 * 등급에 따른 이름 색상을 결정해주는 메서드
	 */
	private int getItemNameColor(Inven.Item item){
		// mainType 0 items have special cases: subType 6 with thirdSubType 1, and tiers from
		// option[0] for subTypes 7 and 8. A subType 7 or 8 item that matches no tier breaks out to
		// the equipment rules below. Other mainType 0 items and every other main type except 1 are
		// white.
		switch (item.mainType) {
		case 0:
			if(item.subType==6 && item.thirdSubType==1){
				return -1114319;
			}
			if(item.subType==7){
				if(item.option[0]==0){
					return 0xffffffff;
				}else if(item.option[0]==1){
					return -16732417;
				}else if(item.option[0]==2){
					return -1890561;
				}else if(item.option[0]==3){
					return -65536;
				}else if(item.option[0]==4){
					return -1114319;
				}
				// 일치하는 값이 없으면 아래의 장비 색상 규칙을 따름
				break;
			}
			if(item.subType==8){
				// secondSubType 0 uses thresholds 7, 10, 13, 16 and 20; other secondSubTypes use 1
				// to 5. Both map onto the same five colours in the same order.
				if(item.secondSubType==0){
					if(item.option[0]==7){
						return 0xffffffff;
					}else if(item.option[0]==10){
						return -16732417;
					}else if(item.option[0]==13){
						return -1890561;
					}else if(item.option[0]==16){
						return -65536;
					}else if(item.option[0]==20){
						return -1114319;
					}
				}else{
					if(item.option[0]==1){
						return 0xffffffff;
					}else if(item.option[0]==2){
						return -16732417;
					}else if(item.option[0]==3){
						return -1890561;
					}else if(item.option[0]==4){
						return -65536;
					}else if(item.option[0]==5){
						return -1114319;
					}
				}
				// 일치하는 값이 없으면 아래의 장비 색상 규칙을 따름
				break;
			}
			return 0xffffffff;

		case 1:
			break;
		default:
			return 0xffffffff;
		}
		
		// subType 2 gets one fixed colour whether or not it is identified. Otherwise an
		// unidentified item is white and an identified one is coloured by equipOptionCount from 0
		// to 7; a count above 7 falls through to white. -1 and 0xffffffff are the same int.
		if (item.subType == 2) {
			return -14221499;
		}else{
			
			if(!item.identity){
				return 0xffffffff;
			}else{
				
				if(item.equipOptionCount == 0){
					return -1;
				}else if(item.equipOptionCount == 1){
					return -16732417;
				}else if(item.equipOptionCount == 2){
					return -10262529;
				}else if(item.equipOptionCount == 3){
					return -1890561;
				}else if(item.equipOptionCount == 4){
					return -54099;
				}else if(item.equipOptionCount == 5){
					return -65536;
				}else if(item.equipOptionCount == 6){
					return -164608;
				}else if(item.equipOptionCount == 7){
					return -1114319;
				}
			}
		}
		
		return 0xffffffff;
	}

	/**
	 * Only delegates to the parent; this class holds nothing of its own to release.
	 */
	@Override
	public void releaseRsources() {
		super.releaseRsources();
	}
}
