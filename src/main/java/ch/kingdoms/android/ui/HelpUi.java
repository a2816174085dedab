/*
 * Builds a scrolling help screen as a vertical list in which separator lines, bold cyan titles and
 * white body texts from string resources alternate, with a screenshot near the top and a rank
 * image at the end. The scroll area is fixed to the size of the popup_xbig_bg bitmap, so longer
 * content scrolls inside it. A title image sits top-left and an animated back button top-right.
 * setOnClickListener is routed to the back button, so a caller's listener only hears that button.
 * onMeasure forces the whole view to the size of the store_bg bitmap whatever the content
 * measures.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;

import ch.android.api.ui.ChBackAnimationButton;
import ch.android.api.ui.ChImageView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;

import com.openfeint.api.R;

public class HelpUi extends ChRelativeLayout {

	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final ChBackAnimationButton backBtn;

	public HelpUi(Activity activity, DisplayInfo di) {
		// The application context, not the activity, backs this layout and most child views; the
		// line and screenshot images are still made from the activity.
		super(activity.getApplicationContext());

		super.setBackgroundResource(R.drawable.gamemenu_bg);

		this.ACTIVITY = activity;
		this.DI = di;
		Resources res = getResources();
		Context context = activity.getApplicationContext();

		ScrollView scrollView = new ScrollView(context);
		scrollView.setBackgroundResource(R.drawable.status_bg);

		// For example, a density of 2 gives 30 px padding at the sides and 10 px at the top and
		// bottom.
		int padding = (int) (di.density * 15f);
		int topPadding = (int) (di.density * 5f);
		scrollView.setPadding(padding, topPadding, padding, topPadding);
		ChLinearLayout lLayout = new ChLinearLayout(context);
		lLayout.setOrientation(ChLinearLayout.VERTICAL);
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help001)));
		lLayout.addView(getLineView(context));
		ChImageView imgView = ChViewGen.createImageView(activity,
				R.drawable.screen_shot);
		lLayout.addView(imgView);
		lLayout.addView(getTextView(context, res.getString(R.string.help002)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help010)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help011)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help012)));
		lLayout.addView(getLineView(context));
		// Six strings are joined with newlines into one text view, so they share a single padding
		// block instead of six.
		lLayout.addView(getTextView(context, res.getString(R.string.help013)
				+ "\n" + res.getString(R.string.help014) + "\n"
				+ res.getString(R.string.help015) + "\n"
				+ res.getString(R.string.help016) + "\n"
				+ res.getString(R.string.help017) + "\n"
				+ res.getString(R.string.help018)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help019)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help020)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help021)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help022)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help023)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help024)));
		lLayout.addView(getTextView(context, res.getString(R.string.help025)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help026)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help027)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help028)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help029)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help030)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help031)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help032)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help033)));
		lLayout.addView(getTextView(context, res.getString(R.string.help034)));
		lLayout.addView(getTextView(context, res.getString(R.string.help035)));	
		lLayout.addView(getTextView(context, res.getString(R.string.help036)));
		lLayout.addView(getTextView(context, res.getString(R.string.help037)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help038)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help039)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help040)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help041)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help042)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help043)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help044)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help045)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help048)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help049)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTitleView(context, res.getString(R.string.help052)));
		lLayout.addView(getLineView(context));
		lLayout.addView(getTextView(context, res.getString(R.string.help054)));
		ChImageView rankImgView = new ChImageView(context);
		rankImgView.setImageResource(R.drawable.game_help);
		lLayout.addView(rankImgView);

		scrollView.addView(lLayout);

		// A fixed pixel size from the bitmap, not WRAP_CONTENT, is what makes the list scroll
		// within a set area.
		LayoutParams scrollParams = new LayoutParams(
				BmpUtil.getBmpWidth(getResources(), R.drawable.popup_xbig_bg),
				BmpUtil.getBmpHeight(getResources(), R.drawable.popup_xbig_bg));
		scrollParams.addRule(ALIGN_PARENT_TOP);
		scrollParams.addRule(CENTER_HORIZONTAL);

		addView(scrollView, scrollParams);

		ChImageView titleView = ChViewGen.createImageView(activity,
				R.drawable.help_txt);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.addRule(ALIGN_PARENT_TOP);
		titleParams.addRule(ALIGN_PARENT_LEFT);

		addView(titleView, titleParams);

		backBtn = new ChBackAnimationButton(context);
		backBtn.setId(10052);
		LayoutParams backParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		backParams.addRule(ALIGN_PARENT_TOP);
		backParams.addRule(ALIGN_PARENT_RIGHT);

		addView(backBtn, backParams);

		// A Handler created here is bound to the constructing thread's Looper, so the constructor
		// must run on such a thread; posting delays the animation start until after construction
		// finishes.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				backBtn.startAnimation();
			}
		});

	}
	
	
	
	/**
	 * Listeners go to the back button instead of the whole layout, so taps elsewhere on the help
	 * screen do nothing.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		backBtn.setOnClickListener(l);
	}

	private View getLineView(Context context) {
		ChImageView line = ChViewGen.createImageView(ACTIVITY,
				R.drawable.line);
		return line;
	}

	private View getTitleView(Context context, String txt) {
		ChTextView txtView = new ChTextView(context);
		txtView.setTextSize(TextPaints.getSNormalSize());
		txtView.setTypeface(TextPaints.TYPE_FACE_BOLD);
		// Titles are opaque cyan with 10 dp left padding, while body text uses 13 dp, so bodies
		// sit 3 dp further in.
		txtView.setTextColor(0xFF00FFFF);
		txtView.setGravity(Gravity.LEFT);
		txtView.setText(txt);
		txtView.setPadding((int) (DI.density * 10),
				(int) (DI.density * 5), (int) (DI.density * 5),
				(int) (DI.density * 5));
		return txtView;
	}

	private View getTextView(Context context, String txt) {
		ChTextView txtView = new ChTextView(context);
		txtView.setTextSize(TextPaints.getSmallSize());
		txtView.setTypeface(TextPaints.TYPE_FACE_BOLD);
		txtView.setTextColor(0xFFFFFFFF);
		txtView.setGravity(Gravity.LEFT);
		txtView.setText(txt);
		txtView.setPadding((int) (DI.density * 13),
				(int) (DI.density * 5), (int) (DI.density * 5),
				(int) (DI.density * 5));
		return txtView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The super call still measures the children before the view's own size is replaced;
		// leaving it out would leave the children unmeasured.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.setMeasuredDimension(BmpUtil.getBmpWidth(this.getResources(),
				R.drawable.store_bg), BmpUtil.getBmpHeight(this.getResources(),
				R.drawable.store_bg));
	}
}
