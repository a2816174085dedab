/*
 * Builds a fixed-size panel on the game menu background. A title sits above a two-column box at
 * the bottom: text plus either a buy button or an "already purchased" label on the left, and an
 * image on the right. A character image is pinned to the bottom-right and a close button to the
 * top-right. The buy and close buttons share one click listener and are told apart by their ids.
 * startAnimation later starts the close button's animation.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkTextLoader;

import com.openfeint.api.R;

public class ChPaidContentView extends ChLinearLayout {
	private ChBackAnimationButton closeBtn;
	/**
	 * Local ids used only for relative-layout rules; ID_TXT lets the title be placed above the
	 * text box.
	 */
	private static final int ID_TITLE = 100;
	private static final int ID_TXT = ID_TITLE + 1;

	public ChPaidContentView(Context context, DisplayInfo _di, String titleTxt,
			String txt, int bgResId, int characterResId, boolean isPurchased,
			OnClickListener ocl) {
		super(context);
		this.setBackgroundResource(R.drawable.gamemenu_bg);

		ChRelativeLayout rLayout = new ChRelativeLayout(context);

		ChTextView titleView = new ChTextView(context);
		titleView.setText(titleTxt);
		titleView.setGravity(Gravity.CENTER);
		titleView.setId(ID_TITLE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextPaints.getBigSize());
		titleView.setTypeface(TextPaints.TYPE_FACE_BOLD);
		titleView.setTextColor(Color.YELLOW);

		ChLinearLayout lLayout = new ChLinearLayout(context);
		lLayout.setId(ID_TXT);
		lLayout.setBackgroundResource(R.drawable.status_bg);

		ChLinearLayout leftLayout = new ChLinearLayout(context);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		ChTextView txtView = new ChTextView(context);
		txtView.setPadding((int) (20F * _di.density), (int) (9F * _di.density),
				(int) (2F * _di.density), (int) (9F * _di.density));
		txtView.setText(txt);
		txtView.setTextColor(Color.WHITE);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		leftLayout.addView(txtView, llp);

		View view;
		if (!isPurchased) {
			ChImageButton buyBtn = new ChImageButton(context,
					R.drawable.buyup_btn, R.drawable.buydown_btn);
			// The caller's listener receives clicks from both the buy button and the close button,
			// and the view ids 10053 and 10052 are how it tells them apart.
			buyBtn.setId(10053);
			buyBtn.setOnClickListener(ocl);
			view = buyBtn;
		} else {
			ChTextView alreadyPurchasedTxtView = new ChTextView(context);
			// Purchased content shows a game-menu string fetched by index from the native text
			// loader, in place of the buy button.
			alreadyPurchasedTxtView.setText(NdkTextLoader
					.getGameMenuTxt(283));
			alreadyPurchasedTxtView.setTextColor(Color.LTGRAY);
			view = alreadyPurchasedTxtView;
		}

		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp1.gravity = Gravity.RIGHT;
		llp1.leftMargin = llp1.rightMargin = (int) (10F * _di.density);
		leftLayout.addView(view, llp1);

		// Each column of the text box is half the status background's bitmap width (e.g. a 400 px
		// bitmap gives two 200 px columns), so together they fill the box.
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
				BmpUtil.getBmpWidth(getResources(), R.drawable.status_bg) / 2,
				LayoutParams.WRAP_CONTENT);

		lLayout.addView(leftLayout, llp2);

		ChImageView imgView = new ChImageView(context);
		imgView.setImageResource(bgResId);

		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
				BmpUtil.getBmpWidth(getResources(), R.drawable.status_bg) / 2,
				LayoutParams.WRAP_CONTENT);
		lLayout.addView(imgView, llp3);

		closeBtn = new ChBackAnimationButton(context);
		closeBtn.setId(10052);
		closeBtn.setOnClickListener(ocl);

		ChImageView characterView = new ChImageView(context);
		characterView.setImageResource(characterResId);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the title directly above the text box, which is itself pinned to the parent's
		// bottom by rlp1.
		rlp.addRule(RelativeLayout.ABOVE, ID_TXT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rLayout.addView(titleView, rlp);

		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rLayout.addView(lLayout, rlp1);

		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Keeps the character 15 dp clear of the panel's right and bottom edges, where it overlaps
		// the text box.
		rlp2.rightMargin = rlp2.bottomMargin = (int) (15F * _di.density);
		rLayout.addView(characterView, rlp2);

		RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rLayout.addView(closeBtn, rlp3);
		// The inner layout is given exactly the background bitmap's size, matching the size that
		// onMeasure reports for the whole panel.
		addView(
				rLayout,
				new LinearLayout.LayoutParams(BmpUtil.getBmpWidth(
						getResources(), R.drawable.gamemenu_bg), BmpUtil
						.getBmpHeight(getResources(), R.drawable.gamemenu_bg)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(BmpUtil.getBmpWidth(getResources(),
				R.drawable.gamemenu_bg), BmpUtil.getBmpHeight(getResources(),
				R.drawable.gamemenu_bg));
	}

	public void startAnimation() {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one. The close button's animation then runs on a later pass of that loop, not
		// immediately.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				closeBtn.startAnimation();
			}
		});
	}
}
