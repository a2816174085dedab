/*
 * A scrolling pop-up that lists notices. ChPopUpView obtains the content area from getBtnsView and
 * its placement from getBtnsLayout, and addNotices appends one white HTML text row per notice to
 * the vertical layout inside the scroll view.
 */
package ch.android.api.ui;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import ch.android.api.util.DisplayInfo;

import java.util.Collection;

public class ChNetworkNoticeView extends ChPopUpView {

	private float density;
	private ChLinearLayout layout;

	public ChNetworkNoticeView(Context context, DisplayInfo di, int bgBmpId, boolean isExistCloseBtn) {
		super(context, di, bgBmpId, isExistCloseBtn);
	}

	@Override
	protected View getBtnsView(Context context, float density) {
		// getBtnsLayout reads this saved density, so its dp offsets are only right once this
		// method has run.
		this.density = density;

		ScrollView scrollView = new ScrollView(context);
		layout = new ChLinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);

		return scrollView;
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);

		// The layout field is set in getBtnsView, which must therefore have run before a listener
		// is set.
		layout.setOnClickListener(l);

		super.setOnClickListenerJustAllRegion(l);
	}

	@Override
	protected boolean isNeedScroll() {
		return true;
	}

	@Override
	protected RelativeLayout.LayoutParams getBtnsLayout(int txtViewId) {
		// Width is 85% of the background and height is the background less 84 dp, placed 40 dp
		// from the top; for example a 400 by 300 background at density 1 gives 340 by 216.
		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams((int) (getBgWidth() * .85),
				(int) (getBgHeight() - 84 * density));
		lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp0.topMargin = (int) (40 * density);
		return lp0;
	}

	public void addNotices(Collection<NoticeData> noticeDatas) {
		for (NoticeData data : noticeDatas) {
			layout.addView(new NoticeView(getContext(), data.title, data.date, data.contents));
		}
	}

	public static NoticeData newInstance(String title, String date, String contents) {
		return new NoticeData(title, date, contents);
	}

	public static class NoticeData {
		private final String title, date, contents;

		public NoticeData(String title, String date, String contents) {
			this.title = title;
			this.date = date;
			this.contents = contents;
		}
	}

	private class NoticeView extends ChTextView {

		public NoticeView(Context context, String title, String date, String contents) {
			super(context);
			// The three strings are inserted into the markup unescaped, so any tags they contain
			// take effect when the text is rendered.
			setText(Html.fromHtml("<font color='#ffffff'>" + title + "</font><br />" + "<font color='#ffffff'>" + date
					+ "</font><br />" + "<font color='#ffffff'>" + contents + "</font><br />"));
		}

	}

}
