/*
 * An abstract store or inventory screen: a titled inventory grid, a money label and an animated
 * back button on a fixed-size background. The constructor builds a vertical stack of title,
 * inventory view and money label, then places it with layout parameters from the subclass or
 * centres it. It pins the back button to the top right. Item selection, money clicks and back
 * presses are forwarded to abstract methods, and inventory data passes straight through to the
 * embedded ChInvenAndInfoView.
 */
package ch.android.api.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.data.Inven;

import com.openfeint.api.R;

public abstract class ChCustomIvenView extends ChRelativeLayout {

	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final Resources RESOURCES;
	private ChTextView titleView;

	private ChInvenAndInfoView invenAndInfoView;
	private final int BG_RES_ID;
	/**
	 * The stack is given the same id with a literal 1000, so subclasses can use getInvenId to
	 * position other views relative to it.
	 */
	private final int ID_INVEN = 1000;
	private ChTextView moneyView;

	public ChCustomIvenView(Activity activity, DisplayInfo di, String title,
			String moeny, int _storeType, int bgResId) {
		super(activity.getApplicationContext());

		super.setBackgroundResource(bgResId);
		this.BG_RES_ID = bgResId;
		this.ACTIVITY = activity;
		this.DI = di;
		this.RESOURCES = activity.getResources();

		final Context context = activity.getApplicationContext();
		titleView = new ChTextView(context);
		titleView.setBackgroundResource(R.drawable.storeinner_top_bg);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTypeface(TextPaints.TYPE_FACE_BOLD);
		titleView.setTextColor(Color.YELLOW);

		// Each click is forwarded with the item that the inventory view reports as selected at
		// that moment.
		invenAndInfoView = new ChInvenAndInfoView(ACTIVITY, DI, _storeType,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChCustomIvenView.this.onItemSelect(v, invenAndInfoView
								.getSelectedItem());
					}
				});
		invenAndInfoView.setBackgroundResource(R.drawable.storeinner_bottom_bg);

		moneyView = new ChTextView(context);
		moneyView.setBackgroundResource(R.drawable.money_bg);
		moneyView.setText(moeny);
		moneyView.setGravity(Gravity.CENTER);
		moneyView.setTypeface(TextPaints.TYPE_FACE_BOLD);
		moneyView.setTextColor(Color.WHITE);
		moneyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChCustomIvenView.this.onMoneyClick(moneyView);
			}
		});

		ChLinearLayout lLayout = new ChLinearLayout(context);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		{
			LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lLayout.addView(titleView, params);
		}

		{
			LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lLayout.addView(invenAndInfoView, params);
		}

		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			lLayout.addView(moneyView, params);
		}

		lLayout.setId(1000);

		final ChBackAnimationButton backBtn = new ChBackAnimationButton(context);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChCustomIvenView.this.onBackButtonClick();
			}
		});

		{
			// This abstract method runs inside the constructor, before subclass field
			// initialisers, so an override must not depend on subclass fields. Returning null
			// centres the stack.
			RelativeLayout.LayoutParams params = getInvenLayoutParams();

			if (params == null) {
				params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
			}

			this.addView(lLayout, params);
		}
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			this.addView(backBtn, params);
		}

		// The Handler is bound to the constructing thread's looper; posting defers the animation
		// start until after the constructor returns and the view has been attached.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				backBtn.startAnimation();
			}

		});

	}

	protected abstract void onItemSelect(View view, Inven.Item selectedItem);

	protected abstract void onMoneyClick(ChTextView view);

	protected final void setMoney(int money) {
		moneyView.setText(String.valueOf(money));
	}

	protected final int getMoney() {
		// The label text is parsed as an integer and throws NumberFormatException if it is not
		// one, for example when the initial money string passed to the constructor is not numeric.
		return Integer.parseInt(moneyView.getText().toString());
	}

	protected final void setMoneyViewVisibility(int visible) {
		moneyView.setVisibility(visible);
	}

	protected abstract void onBackButtonClick();

	public int getItemCount() {
		return this.invenAndInfoView.getItemCount();
	}

	protected abstract LayoutParams getInvenLayoutParams();

	public int getInvenId() {
		return ID_INVEN;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view is always measured to the pixel size of the background bitmap, whatever the
		// parent offers.
		setMeasuredDimension(BmpUtil.getBmpWidth(RESOURCES, BG_RES_ID),
				BmpUtil.getBmpHeight(RESOURCES, BG_RES_ID));

	}

	public void update(Inven.Item[] items) {
		this.invenAndInfoView.update(items);
	}

	public void update(short[] equipedItemIndices, Inven.Item[] items) {
		this.invenAndInfoView.update(equipedItemIndices, items);
	}

}
