/*
 * Builds a ranking screen on a fixed-size background. It holds a title, the current score, a
 * register button, the player's own rank row, a list of ranks, ids and scores in three text views,
 * and previous and next page controls. Subclasses supply init and the three click handlers, and
 * push data in through updateMyInfo and updatePage. The current page number lives only as the text
 * of curPageView, so the page buttons, getCurPageNum and updatePage all read or write that text.
 * Children are placed with RelativeLayout rules that refer to the ids declared below.
 */
package ch.android.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

public abstract class ChRankView extends ChRelativeLayout implements android.view.View.OnClickListener
{
	private final ChBackAnimationButton				closeBtn;
	
	/**
	 * These ids anchor the RelativeLayout rules and also select the branch in onClick.
	 */
	private final int 				ID_TITLE 			= 98;
	private final int 				ID_CUR_SCORE 		= 99;
	private final int 				ID_MY_RANK 			= 100;
	/**
	 * Assigned to the row layout holding my rank, id and score, not to myScoreView; the rank list
	 * is placed below that row.
	 */
	private final int 				ID_MY_SCORE 		= 101;
	private final int 				ID_MY_REGISTER 		= 102;
	private final int 				ID_RANKS 			= 103;
	private final int 				ID_CURRENT_PAGE_NUM	= 104;
	private final int 				ID_PREVIOUS_PAGE_BTN= 105;
	private final int 				ID_NEXT_PAGE_BTN	= 106;
	private final int 				ID_MY_ID			= 107;

	private final ChTextView		currentScoreView;
	private final ChTextView		myRankView, myIdView, myScoreView;
	private final ChTextSlimButton	registerMyRankBtn;
	private final ChTextView		ranksView, idsView, scoresView;
	private final ChTextView		curPageView;
	
	/**
	 * Number of entries in the last page passed to updatePage, or 0 when it was given null.
	 */
	private int numRanks;
	
	public ChRankView(Context context, final DisplayInfo di, final String title, final boolean isRegitable)
	{
		super(context);
		
		super.setBackgroundResource(R.drawable.gamemenu_bg);
		
		// exit Button
		closeBtn	= new ChBackAnimationButton(context);
		// Literal id matched by the 10052 case in onClick.
		closeBtn.setId(10052);
		closeBtn.setOnClickListener(this);
		
		ChTextView titleView	= new ChTextView(context);
		titleView.setText(title);
		titleView.setId(ID_TITLE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextPaints.getBigSize());
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(Color.WHITE);
		
		currentScoreView	= getRankTxtView(context);
		currentScoreView.setId(ID_CUR_SCORE);

		myRankView	= getRankTxtView(context);
		myRankView.setId(ID_MY_RANK);
		myIdView	= getRankTxtView(context);
		myIdView.setId(ID_MY_ID);
		myScoreView	= getRankTxtView(context);
		
		registerMyRankBtn	= new ChTextSlimButton(context, R.drawable.medium_up_btn, R.drawable.medium_down_btn
										, NdkTextLoader.getNetworkTxt(103));
		registerMyRankBtn.setId(ID_MY_REGISTER);
		if (isRegitable) {
			registerMyRankBtn.setOnClickListener(this);
		}
		else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			registerMyRankBtn.setVisibility(View.INVISIBLE);
		}
		
		ranksView	= getRankTxtView(context);
		idsView		= getRankTxtView(context);
		scoresView	= getRankTxtView(context);
		
		ChLinearLayout	rankListLayout	= new ChLinearLayout(context);
		rankListLayout.setId(ID_RANKS);
		
		LinearLayout.LayoutParams	ranksParams;
		// The rank view has a fixed height of 177 dp; the id and score views wrap their text, and
		// all three carry weight 1.
		ranksParams	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(di.density * 177.0f));
		ranksParams.weight	= 1.0f;
		rankListLayout.addView(ranksView, ranksParams);
		
		LinearLayout.LayoutParams	idsParams	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		idsParams.weight	= 1.0f;
		rankListLayout.addView(idsView, idsParams);
		
		LinearLayout.LayoutParams	scoresParams	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scoresParams.weight	= 1.0f;
		rankListLayout.addView(scoresView, scoresParams);
		
		
		curPageView	= new ChTextView(context);
		curPageView.setText("0");
		curPageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextPaints.getSmallSize());
		curPageView.setTypeface(Typeface.DEFAULT_BOLD);
		curPageView.setGravity(Gravity.CENTER);
		// The page display starts at 1; the earlier "0" is replaced here.
		curPageView.setText(String.valueOf(1));
		curPageView.setId(ID_CURRENT_PAGE_NUM);
		curPageView.setOnClickListener(this);
		
		ChTextSlimButton	previousPageBtn	= new ChTextSlimButton(context, R.drawable.medium_up_btn, R.drawable.medium_down_btn
				, context.getString(R.string.previous));
		previousPageBtn.setId(ID_PREVIOUS_PAGE_BTN);
		previousPageBtn.setOnClickListener(this);
		ChTextSlimButton nextPageBtn = new ChTextSlimButton(context, R.drawable.medium_up_btn, R.drawable.medium_down_btn
				, context.getString(R.string.next));
		nextPageBtn.setId(ID_NEXT_PAGE_BTN);
		nextPageBtn.setOnClickListener(this);
		
		// layout settings
		RelativeLayout.LayoutParams	rlp;
		
		// close btn layout params
		rlp	= getRelativeLayoutLayoutParams();
		rlp.addRule(ALIGN_PARENT_RIGHT);
		rlp.addRule(ALIGN_PARENT_TOP);
		addView(closeBtn, rlp);
		
		// title text view
		rlp	= getRelativeLayoutLayoutParams();
		rlp.addRule(ALIGN_PARENT_LEFT);
		rlp.addRule(ALIGN_PARENT_TOP);
		rlp.topMargin	= (int)(di.density * 2.0f);
		rlp.leftMargin	= (int)(di.density * 15.0f);
		addView(titleView, rlp);
		
		// current score
		rlp	= getRelativeLayoutLayoutParams();
		rlp.addRule(ALIGN_PARENT_LEFT);
		rlp.addRule(BELOW, ID_TITLE);
		rlp.leftMargin	= (int)(di.density * 15.0f);
		addView(currentScoreView, rlp);
		
		// register btn
		rlp	= getRelativeLayoutLayoutParams();
		rlp.addRule(ALIGN_PARENT_RIGHT);
		rlp.addRule(BELOW, ID_TITLE);
		rlp.rightMargin	= (int)(di.density * 45.0f);
		addView(registerMyRankBtn, rlp);
		
		ChLinearLayout	myRankLayout	= new ChLinearLayout(context);
		myRankLayout.setId(ID_MY_SCORE);
		
		LinearLayout.LayoutParams	myRankParams;
		myRankParams	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		myRankParams.weight	= 1.0f;
		myRankLayout.addView(myRankView, myRankParams);
		
		LinearLayout.LayoutParams	myIdParams;
		myIdParams	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		myIdParams.weight	= 1.0f;
		myRankLayout.addView(myIdView, myRankParams);
		
		LinearLayout.LayoutParams	myScoreParams;
		myScoreParams	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		myScoreParams.weight	= 1.0f;
		myRankLayout.addView(myScoreView, myRankParams);
		
		// rank list
		RelativeLayout.LayoutParams	myRankLayoutParams	= new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		myRankLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		myRankLayoutParams.addRule(BELOW, ID_CUR_SCORE);
		addView(myRankLayout, myRankLayoutParams);
		
		
		rlp	= new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.addRule(BELOW, ID_MY_SCORE);
		rlp.setMargins(0, 0, 0, 0);
		addView(rankListLayout, rlp);
		
		// current page
		rlp	= getRelativeLayoutLayoutParams();
		rlp.addRule(CENTER_HORIZONTAL);
		rlp.addRule(BELOW, ID_RANKS);
		addView(curPageView, rlp);
		
		// previous page btn
		rlp	= getRelativeLayoutLayoutParams();
		// Previous sits to the left and Next to the right of the page number, each 12 dp away, all
		// under the rank list.
		rlp.addRule(LEFT_OF, ID_CURRENT_PAGE_NUM);
		rlp.addRule(BELOW, ID_RANKS);
		rlp.rightMargin	= (int)(di.density * 12.0f);
		addView(previousPageBtn, rlp);
		
		// next page btn
		rlp	= getRelativeLayoutLayoutParams();
		rlp.addRule(RIGHT_OF, ID_CURRENT_PAGE_NUM);
		rlp.addRule(BELOW, ID_RANKS);
		rlp.leftMargin	= (int)(di.density * 12.0f);
		addView(nextPageBtn, rlp);
		
		// init runs after every child view exists but before the subclass constructor body and its
		// field initializers, so an override must not rely on the subclass's own fields.
		init();
		
		// A Handler made here binds to this thread's Looper, so the view must be built on a thread
		// that has one, such as the UI thread. Posting delays the close button animation until
		// after construction returns.
		Handler h	= new Handler();
		h.post(new Runnable()
		{
			@Override
			public void run()
			{
				closeBtn.startAnimation();
			}
		});
	}

	
	private RelativeLayout.LayoutParams getRelativeLayoutLayoutParams()
	{
		RelativeLayout.LayoutParams rlp	= new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return	rlp;
	}

	@Override
	public void onClick(View v)
	{
		// Each case matches an id set in the constructor; ids without a case are ignored.
		switch (v.getId()) {
		case ID_MY_REGISTER:
			onRegisterRankButton();
			break;
		case 10052:
			onCloseButton();
			break;
		case ID_PREVIOUS_PAGE_BTN:
			// The page is parsed back from curPageView's text and moved by one with no bounds
			// check. On page 1, Previous passes 0, so it is up to onPageMove to reject
			// out-of-range pages.
			onPageMove(Integer.valueOf(curPageView.getText().toString()) - 1);
			break;
		case ID_NEXT_PAGE_BTN:
			onPageMove(Integer.valueOf(curPageView.getText().toString()) + 1);
			break;
		}
	}

	/**
	 * Shared style for the score and rank text views: small, bold, white and centred horizontally.
	 */
	private ChTextView getRankTxtView(Context context)
	{
		ChTextView txtView	= new ChTextView(context);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextPaints.getSmallSize());
		txtView.setTypeface(Typeface.DEFAULT_BOLD);
		txtView.setGravity(Gravity.CENTER_HORIZONTAL);
		txtView.setTextColor(Color.WHITE);
		return	txtView;
	}

	/**
	 * Called once at the end of the constructor, after all views are in place.
	 */
	protected abstract void init();
	
	protected abstract void onRegisterRankButton();
	protected abstract void onCloseButton();
	/**
	 * Receives the requested page, which may be 0 or past the last page.
	 */
	protected abstract void onPageMove(final int _pageNum);
	
	protected final void updateMyInfo(int curScore, final String rank, final String id, final String score)
	{
		// Text 107 is a prefix placed before the score digits, so a score of 1200 shows as that
		// prefix followed by 1200.
		java.lang.StringBuilder s	= new java.lang.StringBuilder(String.valueOf(NdkTextLoader.getNetworkTxt(107)));
		s.append(String.valueOf(curScore));
		currentScoreView.setText(s.toString());
		
		// An empty rank string selects the not-ranked case: rank and score are cleared and text
		// 111 is shown in the id view.
		if (rank.length() > 0) {
			myRankView.setText(rank);
			myIdView.setText(id);
			myScoreView.setText(score);
		}
		else {
			myRankView.setText("");
			myIdView.setText(NdkTextLoader.getNetworkTxt(111));
			myScoreView.setText("");
		}
	}
	protected final void updatePage(int pageNum, final String[] ranks, final String[] ids, final String[] scores)
	{
		curPageView.setText(String.valueOf(pageNum));
		
		StringBuffer ranksBuffer = new StringBuffer();
		StringBuffer idsBuffer = new StringBuffer();
		StringBuffer scoresBuffer = new StringBuffer();
		// ids and scores are read at the index of ranks, so they must be at least as long as
		// ranks. A null ranks leaves each view with only its header line.
		if (ranks != null) {
			numRanks = ranks.length;
			for (int i = 0; i < ranks.length; i++) {
				// Each entry ends with a newline, so ranks {"1","2"} under header H become
				// "H\n1\n2\n", and line i lines up across the three views.
				ranksBuffer.append(ranks[i] + "\n");
				idsBuffer.append(ids[i] + "\n");
				scoresBuffer.append(scores[i] + "\n");
			}
		} else {
			numRanks = 0;
		}
		
		// Texts 112 to 114 are the header lines of the rank, id and score views.
		ranksView.setText(NdkTextLoader.getNetworkTxt(112) + "\n" + ranksBuffer.toString());
		idsView.setText(NdkTextLoader.getNetworkTxt(113) + "\n" + idsBuffer.toString());
		scoresView.setText(NdkTextLoader.getNetworkTxt(114) + "\n" + scoresBuffer.toString());
	}
	
	protected final int getRanksCount() {
		return numRanks;
	}
	
	protected final int getCurPageNum() {
		// Parses the displayed page text, so that text must stay a plain integer or
		// Integer.valueOf throws NumberFormatException.
		return Integer.valueOf(curPageView.getText().toString());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The size is fixed to the background bitmap, looked up again on each measure pass.
		setMeasuredDimension(BmpUtil.getBmpWidth(getResources(), R.drawable.gamemenu_bg), BmpUtil.getBmpHeight(getResources(), R.drawable.gamemenu_bg));
	}
}
