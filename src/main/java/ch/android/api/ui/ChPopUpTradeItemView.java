/*
 * Shows a quantity dialog for trading an item or entering an amount of money or points, with an
 * edit box, a price display and OK and cancel buttons. The TYPE given at construction decides the
 * prompt, the icon, the start value and the limits that checkQuantity applies. checkQuantity reads
 * the typed number and clamps it to what the player can afford, hold or own. It writes the result
 * back into the box, updates the price and returns the value. It runs when the keyboard's done
 * action fires and on each getQuantity call.
 */
package ch.android.api.ui;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

public class ChPopUpTradeItemView extends ChPopUpView 
	implements TextView.OnEditorActionListener{
	public final static int TYPE_BUY = 10;
	public final static int TYPE_SELL = 11;
	public final static int TYPE_DEPOSIT = 12;
	public final static int TYPE_WITHDRAW = 13;
	public final static int TYPE_MONEY = 14;
	public final static int TYPE_BRANDSHOP = 15;
	public final static int TYPE_POINT = 16;
	
	private TextView txtView;
	
	private final int ID_EDIT = 10000;
	private EditText quantityEdit;
	
	private ChImageTextView moneyView;
	
	private ChImageButton okBtn;
	private ChImageButton cancelBtn;
	
	private final DisplayInfo DI;
	
	private final int TYPE;
	
	private final int MONEY;
	
	private final Inven.Item ITEM;
	
	private final Inven.Item[] INVEN_ITEMS;
	
	/**
	 * The widgets used in this body are only created in getBtnsView, so they must exist before it
	 * runs; ITEM is read for every type, including money and points, so it must not be null.
	 */
	ChPopUpTradeItemView(Context context, DisplayInfo _di, int _money, 
			int _type, Inven.Item _item, Inven.Item[] _invenItems, int _bgBmpId) {
		super(context, _di, _bgBmpId, false);
		
		this.DI = _di;
		
		this.TYPE = _type;
		this.MONEY = _money;
		this.ITEM = _item;
		INVEN_ITEMS = _invenItems;
		
		//아이템 이름 및 수량 표시
		if (_type == TYPE_MONEY) {
			txtView.setText(NdkTextLoader.getGameMenuTxt(101));
		} else if (_type == TYPE_POINT) {
			txtView.setText(NdkTextLoader.getGameMenuTxt(242));
		} else {
			txtView.setText(getResources().getString(R.string.select_quantity) 
					+ "\n - " + ITEM.name);
		}
		txtView.setPadding((int) (DI.density *  25), 0, (int) (DI.density *  5), 0);
		quantityEdit.setWidth((int) (DI.density * 80));
		okBtn.setPadding((int) (DI.density * 25), 0, 0, (int) (DI.density * 22));
		cancelBtn.setPadding(0, 0, (int) (DI.density * 25), (int) (DI.density * 22));
		
		//금액 표시
		switch (TYPE) {
		case TYPE_BUY:
			moneyView.setText(String.valueOf(ITEM.buyPrice));
			break;
		case TYPE_SELL:
			moneyView.setText(String.valueOf(ITEM.sellPrice));
			break;
		case TYPE_DEPOSIT:
		case TYPE_WITHDRAW:
			// Deposit and withdraw hide the price display, though checkQuantity still writes the
			// quantity into it.
			moneyView.setVisibility(View.INVISIBLE);
			break;
		case TYPE_BRANDSHOP:
			moneyView.setText(String.valueOf(ITEM.cashBuyPrice));
			moneyView.setIcon(R.drawable.cash_icon);
			break;
		case TYPE_MONEY:
			moneyView.setText(String.valueOf(MONEY));
			break;
		case TYPE_POINT:
			moneyView.setText(String.valueOf(MONEY));
			moneyView.setIcon(R.drawable.cash_icon);
			break;
		default:
			break;
		}
		
		if (_type == TYPE_POINT || _type ==TYPE_MONEY) {
			// Money and point amounts start at 0 and items at 1, matching the defaults
			// checkQuantity uses for an empty box.
			quantityEdit.setText(String.valueOf(0));
		} else {
			quantityEdit.setText(String.valueOf(1));
		}
		
		// For items whose main type is not 0 the box is disabled, so the quantity stays at its
		// start value.
		if (ITEM.mainType != 0) {
			quantityEdit.setEnabled(false);
		}
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Only OK and cancel get the listener, which can tell them apart by ids 10050 and 10051.
		okBtn.setOnClickListener(l);
		cancelBtn.setOnClickListener(l);
	}

	@Override
	protected View getBtnsView(Context _context, float _density) {
		txtView = new TextView(_context);
		quantityEdit = new EditText(_context);
		quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		quantityEdit.setOnEditorActionListener(this);
		
		// ID_EDIT lets the price display be placed below the edit box with the BELOW rule.
		quantityEdit.setId(ID_EDIT);
		
		moneyView = new ChImageTextView(_context, R.drawable.money_icon, "");
		
		okBtn = new ChImageButton(_context, R.drawable.ok_up_btn, 
				R.drawable.ok_down_btn);
		okBtn.setId(10050);
		cancelBtn = new ChImageButton(_context, R.drawable.cancel_up_btn, 
				R.drawable.cancel_down_btn);
		cancelBtn.setId(10051);
		
		// Text and edit box share a 43-unit top margin, while the buttons sit 25 units above the
		// bottom and 25 units in from each side.
		final int topMargin = (int) (43 * _density);
		final int bottomMargin = (int) (25 * _density);
		
		ChRelativeLayout layout = new ChRelativeLayout(_context);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.topMargin = topMargin;
		layout.addView(txtView, rlp);
		
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.topMargin = topMargin;
		rlp.rightMargin = (int) (25 * _density);
		layout.addView(quantityEdit, rlp);
		
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.BELOW, ID_EDIT);
		rlp.rightMargin = (int) (75 * _density);
		layout.addView(moneyView, rlp);
		
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.leftMargin = (int) (25 * _density);
		rlp.bottomMargin = bottomMargin;
		layout.addView(okBtn, rlp);
		
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.rightMargin = (int) (25 * _density);
		rlp.bottomMargin = bottomMargin;
		layout.addView(cancelBtn, rlp);
		
		return layout;
	}

	@Override
	protected RelativeLayout.LayoutParams getBtnsLayout(int _txtViewId) {
		
		// Fills the width with the height from getBgHeight; the bottom-aligned buttons in
		// getBtnsView are placed against this height.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				getBgHeight());
		
		return rlp;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves the action unconsumed, so the editor's default done handling
		// still runs after the value is checked.
		if (actionId == EditorInfo.IME_ACTION_DONE){
			checkQuantity();
		}
		return false;
	}
	
	/**
	 * Returns the count of the first inventory entry with the same item number, or 0 when the
	 * array is null or has no match.
	 */
	private int getInvenItemCount() {
		int count = 0;
		if (INVEN_ITEMS != null) {
			for (Inven.Item item : INVEN_ITEMS) {
				if (ITEM.num == item.num) {
					count = item.count;
					break;
				}
			}
		}
		return count;
	}
	
	/**
	 * Each call re-runs the checks and rewrites the box and the price, so the returned value
	 * matches what is shown.
	 */
	public int getQuantity() {
		return checkQuantity();
	}
	
	private int checkQuantity() {
		String txt = quantityEdit.getText().toString();
		// An empty box falls back to 0 for money and points or 1 otherwise; more than eight
		// characters is replaced by the 99999000 cap before parsing.
		if (txt.length() < 1) {
			if (TYPE == TYPE_MONEY || TYPE == TYPE_POINT) {
				txt = "0";
			} else {
				txt = "1";
			}
		} else if (txt.length() > 8) {
			txt = "99999000";
		}
		int quantity = Integer.valueOf(txt);

		if (quantity > 99999000) {
			quantity = 99999000;
		}
		
		if (TYPE == TYPE_BUY) {
			// The product is computed as long so a large quantity cannot overflow int. With MONEY
			// 1000, buyPrice 300 and 5 typed, 1500 exceeds 1000 and the quantity drops to 1000 /
			// 300 = 3; if 97 are already held, the limit of 99 then lowers it to 2.
			if (MONEY < (long) ITEM.buyPrice * quantity) {
				quantity = MONEY / ITEM.buyPrice;
			}
			int countInInven = getInvenItemCount();
			if (quantity + countInInven > 99) {
				quantity = 99 - countInInven;
			}
		} else if (TYPE == TYPE_SELL 
				|| TYPE == TYPE_DEPOSIT 
					|| TYPE == TYPE_WITHDRAW) {
			// Selling, depositing and withdrawing are limited to the item's own count.
			if (quantity > ITEM.count) {
				quantity = ITEM.count;
			}
		} else if (TYPE == TYPE_MONEY 
				|| TYPE == TYPE_POINT) {
			// Money and point types are limited to MONEY itself.
			if (MONEY < quantity) {
				quantity = MONEY;
			}
		} else if (TYPE == TYPE_BRANDSHOP) {
			if (MONEY < (long) ITEM.cashBuyPrice * quantity) {
				quantity = MONEY / ITEM.cashBuyPrice;
			}
			int countInInven = getInvenItemCount();
			if (quantity + countInInven > 99) {
				quantity = 99 - countInInven;
			}
		}
		if (TYPE == TYPE_MONEY || TYPE == TYPE_POINT) {
			// 0원도 가능하도록. 
			quantityEdit.setText(String.valueOf(quantity));
		} else {
			// For item types a result of 0 or less is raised to 1, so the box never shows 0 for
			// them.
			if (quantity <= 0) {
				quantity = 1;
			}
			quantityEdit.setText(String.valueOf(quantity));
		}
		
		// Buy and sell show unit price times quantity, such as 3 × 300 = 900, and the brand shop
		// shows the cash total.
		if (TYPE ==TYPE_BUY || TYPE == TYPE_SELL) {
			moneyView.setText(String.valueOf(
					(TYPE == TYPE_BUY ? ITEM.buyPrice : ITEM.sellPrice) 
					* quantity));
		} else {
			if (TYPE == TYPE_BRANDSHOP) {
				moneyView.setText(
						String.valueOf(ITEM.cashBuyPrice * quantity));
			} else if (TYPE != TYPE_MONEY && TYPE != TYPE_POINT) {
				// money and point types keep showing the available amount
				moneyView.setText(String.valueOf(quantity));
			}
		}

		
		return quantity;
	}

	@Override
	protected boolean isNeedScroll() {
		return false;
	}
}
