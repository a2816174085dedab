/*
 * Shows in-game dialogue captions as a transparent overlay. Text is split into lines that fit a
 * width limit and grouped into pages, and each page is typed onto a full-screen drawn panel one
 * character at a time, beside a speaker bust whose mouth flaps while typing. showCaption hands a
 * page to the inner caption view, which drives its own timer by posting itself as a Runnable. Taps
 * on the panel first finish the typing, then show the next page, and finally report to the native
 * input layer; a blinking skip button sends a different input code. A floating NPC name label can
 * be placed, shown, hidden and removed independently of the caption.
 */
package ch.android.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;

import com.openfeint.api.R;

import java.util.ArrayList;

public class ChCaptionView extends ChRelativeLayout implements View.OnClickListener {
	/**
	 * This is the caption view's own text paint, so line widths are measured with the same size
	 * that is used to draw them.
	 */
	private final Paint TXT_PAINT;
	/**
	 * Both IDs are matched in onClick; the caption panel carries ID_NEXT, so any tap on it counts
	 * as a next request.
	 */
	private final int ID_NEXT = 99, ID_SKIP = 100;

	private final int lineSize;
	private final int CAPTION_W;
	private final DisplayInfo DI;
	private final ChTextView TXT_VIEW;
	private final SkipButton SKIP_BTN;
	private final CpationView CAPTION_VIEW;

	public ChCaptionView(Context context, DisplayInfo _di) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		this.DI = _di;
		TXT_VIEW = new ChTextView(context);
		TXT_VIEW.setClickable(false);
		SKIP_BTN = new SkipButton(context, R.drawable.skip_btn01, R.drawable.skip_btn02);
		SKIP_BTN.setOnClickListener(this);
		TXT_VIEW.setId(ID_NEXT);
		SKIP_BTN.setId(ID_SKIP);
		CAPTION_VIEW = new CpationView(context);
		CAPTION_VIEW.setOnClickListener(this);
		CAPTION_VIEW.setId(ID_NEXT);
		TXT_PAINT = CAPTION_VIEW.getTxtPaint();
		// Lines per page is how many text heights fit into 50 density-scaled pixels, truncated by
		// the int cast; for example density 2 and text size 20 give 100 / 20 = 5 lines.
		lineSize = (int) ((50 * DI.density) / TXT_PAINT.getTextSize());
		// This width limit is compared in getEndIndex against measured line widths multiplied by
		// density; for example 800 pixels at density 1.5 give 800 × 0.44 × 1.5 = 528.
		CAPTION_W = (int) (DI.widthPixels * .44 * DI.density);
		// Mouth offsets are scaled by density here and used as pixel offsets from the bust's
		// top-left corner when the mouth overlay is drawn.
		MICHAEL = new CharacterInfo(89 * DI.density, 79 * DI.density, R.drawable.michael, R.drawable.michael_mouth);
		CHARLES = new CharacterInfo(40 * DI.density, 61 * DI.density, R.drawable.charles, R.drawable.charles_mouth);
		CAESAR = new CharacterInfo(59 * DI.density, 72 * DI.density, R.drawable.caesar, R.drawable.caesar_mouth);
		KING = new CharacterInfo(66 * DI.density, 71 * DI.density, R.drawable.king, R.drawable.king_mouth);
		PELLA = new CharacterInfo(90 * DI.density, 134 * DI.density, R.drawable.pella, R.drawable.pella_mouth);
		NECHAYEFF = new CharacterInfo(96 * DI.density, 61 * DI.density, R.drawable.nechayeff, R.drawable.nechayeff_mouth);
		BARENA = new CharacterInfo(109 * DI.density, 60 * DI.density, R.drawable.barena, R.drawable.barena_mouth);
		BETINA = new CharacterInfo(106 * DI.density, 70 * DI.density, R.drawable.betina, R.drawable.betina_mouth);
		KENKO = new CharacterInfo(104 * DI.density, 64 * DI.density, R.drawable.kenko, R.drawable.kenko_mouth);
		EDWARD = new CharacterInfo(62 * DI.density, 87 * DI.density, R.drawable.edward, R.drawable.edward_mouth);
		TOPSINK = new CharacterInfo(83 * DI.density, 82 * DI.density, R.drawable.topsink, R.drawable.topsink_mouth);
		// The panel fills the parent, and its onMeasure sizes it to the whole display, so it
		// receives taps anywhere on screen.
		LayoutParams rlp2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rlp2.addRule(ALIGN_PARENT_BOTTOM);
		rlp2.addRule(CENTER_HORIZONTAL);
		this.addView(CAPTION_VIEW, rlp2);
		LayoutParams rlp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp3.addRule(ALIGN_PARENT_LEFT);
		rlp3.addRule(ALIGN_PARENT_TOP);
		this.addView(SKIP_BTN, rlp3);
		// The caption starts hidden with no pending page, and the skip button starts invisible
		// with its blink timer stopped.
		closeCaption();
		setSkipVisibility(INVISIBLE);
		m_isExistNextPage = false;
		NPC_NAME_VIEW = new ChTextView(context);
		NPC_NAME_VIEW.setBackgroundColor(0x6F000080);
		NPC_NAME_VIEW.setTextColor(Color.WHITE);
		NPC_NAME_VIEW.setTypeface(TextPaints.TYPE_FACE_BOLD);
		NPC_NAME_VIEW.setTextSize(TextPaints.getSNormalSize());
		// This rect is reused by showNpcName to hold the measured text bounds.
		npcNameRect = new Rect();
	}

	/**
	 * Places the label so its text is centred on (x, y); for example x = 200 and a name 60 pixels
	 * wide give a left margin of 170. Any earlier attachment is removed first, so the view is
	 * never added twice.
	 */
	public void showNpcName(String npcName, int x, int y) {
		Log.d("KD", y + ", " + x);
		ViewGroup vg = (ViewGroup) NPC_NAME_VIEW.getParent();
		if (vg != null) vg.removeView(NPC_NAME_VIEW);
		NPC_NAME_VIEW.setText(npcName);
		TextPaint paint = NPC_NAME_VIEW.getPaint();
		paint.getTextBounds(npcName, 0, npcName.length(), npcNameRect);
		LayoutParams rlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(ALIGN_PARENT_LEFT);
		rlp.addRule(ALIGN_PARENT_TOP);
		rlp.topMargin = y - ((int) paint.getTextSize()) / 2;
		rlp.leftMargin = x - (npcNameRect.right - npcNameRect.left) / 2;
		this.addView(NPC_NAME_VIEW, rlp);
	}

	public void visibleNpcName() {
		// This only acts while the label is attached, so calling it before showNpcName or after
		// closeNpcName does nothing.
		if (NPC_NAME_VIEW.getParent() != null) NPC_NAME_VIEW.setVisibility(VISIBLE);
	}

	public void invisibleNpcName() {
		if (NPC_NAME_VIEW.getParent() != null) NPC_NAME_VIEW.setVisibility(INVISIBLE);
	}

	public void closeNpcName() {
		this.removeView(NPC_NAME_VIEW);
	}

	public String getCaptionText() {
		return CAPTION_VIEW.getCaptionText();
	}

	private void setCaptionVisibility(int visibility) {
		CAPTION_VIEW.setVisibility(visibility);
	}

	/**
	 * Blinking follows visibility: VISIBLE starts the timer and any other value stops it.
	 */
	public void setSkipVisibility(int visibility) {
		SKIP_BTN.setVisibility(visibility);
		if (visibility == VISIBLE) SKIP_BTN.start();
		else SKIP_BTN.end();
	}

	public boolean isSkipBtnVisible() {
		return SKIP_BTN.getVisibility() == VISIBLE;
	}

	/**
	 * These fields keep the current caption's settings so a tap can request the next page with the
	 * same side, bust and name; m_linedStrings holds the lines not yet shown.
	 */
	private boolean m_isLeftSide;
	private int m_bustNum;
	private String m_name;
	private ArrayList<String> m_linedStrings;
	private boolean m_isExistNextPage;

	/**
	 * Shows one page of at most lineSize lines. When a page is already pending, _txt is ignored
	 * (onClick passes null then) and lines come from m_linedStrings; otherwise the text is split
	 * afresh. For example, lineSize 5 and 12 lines give pages of 5, 5 and 2.
	 */
	public void showCaption(boolean _isLeftSide, String _txt, int _bustNum, String _name) {
		m_isLeftSide = _isLeftSide;
		m_bustNum = _bustNum;
		m_name = _name;
		ArrayList<String> texts = new ArrayList<String>();
		int size;
		if (!m_isExistNextPage) m_linedStrings = captionStrings(TXT_PAINT, _txt);
		// The test is strictly greater, so exactly lineSize lines fit on one page and leave no
		// next page.
		if (m_linedStrings.size() > lineSize) {
			m_isExistNextPage = true;
			size = lineSize;
		} else {
			m_isExistNextPage = false;
			size = m_linedStrings.size();
		}
		for (int i = 0; i < size; i++) {
			// Lines are taken off the front of the list, so it keeps only the unshown lines for
			// the next call.
			texts.add(m_linedStrings.get(0));
			m_linedStrings.remove(0);
		}
		// The list is cleared when it is empty; the next call rebuilds it because
		// m_isExistNextPage is then false.
		if (m_linedStrings.size() == 0) m_linedStrings = null;
		if (texts.size() > 0) {
			if (_isLeftSide) TXT_VIEW.setPadding((int) (160 * DI.density), (int) (17 * DI.density), (int) (15 * DI.density), (int) (5 * DI.density));
			else TXT_VIEW.setPadding((int) (15 * DI.density), (int) (17 * DI.density), (int) (15 * DI.density), (int) (5 * DI.density));
			// An index with no mapping yields null, and the panel then draws the page without a
			// bust.
			CharacterInfo characterInfo = getCharacterInfo(_bustNum);
			CAPTION_VIEW.showCaption(_isLeftSide, texts.toArray(new String[0]), characterInfo, _name);
			setCaptionVisibility(VISIBLE);
		} else {
			setCaptionVisibility(INVISIBLE);
		}
	}

	public void closeCaption() {
		setCaptionVisibility(INVISIBLE);
		TXT_VIEW.setText("");
		// Clearing the flag makes the next showCaption split its new text instead of continuing
		// the old pages.
		m_isExistNextPage = false;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// The action is posted to a Handler on the current thread, so it runs after the click
		// dispatch has returned rather than inside it.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				switch (id) {
				case ID_NEXT:
					// A tap during typing only completes the page; the page advances only on a tap
					// after typing has ended.
					if (!CAPTION_VIEW.isTypingEnd()) CAPTION_VIEW.passTyping();
					else {
						// With lines pending, the same speaker setup is reused and the text
						// argument is ignored. Otherwise code 1115 is sent to the native input
						// layer.
						if (m_isExistNextPage) showCaption(m_isLeftSide, null, m_bustNum, m_name);
						else NdkInputManager.input(1000, 1115);
					}
					break;
				case ID_SKIP:
					// Skip sends its own code to the native layer; this view does not hide itself
					// in response.
					NdkInputManager.input(1000, 1114);
					break;
				}
			}
		});
	}

	// Splits the text into lines that fit within the caption width.
	private ArrayList<String> captionStrings(Paint _paint, String _txt) {
		// Each pass starts where the previous line ended, skips a leading newline and then any
		// spaces or newlines, and lets getEndIndex find the line's end. For example, "Hi\nYo"
		// gives "Hi" (0..2) first; the next pass starts at the newline, moves to 3, and gives "Yo"
		// ending at 5, which stops the loop. An empty string still yields one empty line.
		ArrayList<String> captions = new ArrayList<String>();
		String txt = _txt;
		int startIndex, endIndex = -1;
		while (endIndex < txt.length()) {
			startIndex = (endIndex > 0 ? endIndex : 0);
			if (endIndex >= 0 && startIndex < txt.length() && txt.charAt(startIndex) == '\n') startIndex++;
			// This skip is not applied at position 0, and it stops two characters before the end
			// of the text.
			while (startIndex > 0 && startIndex < txt.length() - 2) {
				if (txt.charAt(startIndex) == 0x20 || txt.charAt(startIndex) == '\n') {
					startIndex++;
				} else {
					break;
				}
			}
			endIndex = getEndIndex(_paint, txt, startIndex);
			if (startIndex <= endIndex) {
				String str = txt.substring(startIndex, endIndex);
				captions.add(str);
			} else {
				captions.add("");
			}
		}
		return captions;
	}

	// Finds the end of the line starting at _startIndex, backing up so a Latin word is not cut in the middle.
	private int getEndIndex(final Paint _paint, final String _txt, int _startIndex) {
		// The first candidate is the rest of the paragraph, up to the next newline or the end of
		// the text.
		int endIndex = _startIndex;
		while (endIndex < _txt.length() && _txt.charAt(endIndex) != '\n')
			endIndex++;
		Rect bounds = new Rect();
		_paint.getTextBounds(_txt, _startIndex, endIndex, bounds);
		// If the whole paragraph fits, the returned end is the newline position, which the next
		// pass in captionStrings skips.
		if (((bounds.right - bounds.left) * DI.density < CAPTION_W)) return endIndex;
		// Otherwise one character is dropped at a time until the measured width times density
		// falls below CAPTION_W.
		while ((bounds.right - bounds.left) * DI.density >= CAPTION_W) {
			endIndex--;
			_paint.getTextBounds(_txt, _startIndex, endIndex, bounds);
		}
		// A cut that lands on an ASCII letter backs up over the letters and then steps forward
		// one, so the whole word moves to the next line. For example, in "the cat" a cut at 'a'
		// (index 5) steps back to the space at 3 and returns 4, giving "the ". Characters other
		// than ASCII letters are cut wherever the width runs out.
		char endCh = _txt.charAt(endIndex);
		if (endCh != 0x20 && (endCh >= 0x61 && endCh <= 0x7A) || (endCh >= 0x41 && endCh <= 0x5A)) {
			while (endCh != 0x20 && (endCh >= 0x61 && endCh <= 0x7A) || (endCh >= 0x41 && endCh <= 0x5A)) {
				endIndex--;
				endCh = _txt.charAt(endIndex);
			}
			endIndex++;
		}
		return endIndex;
	}

	/**
	 * Pairs a bust image with its mouth overlay and the mouth's offset within the unmirrored bust.
	 */
	private class CharacterInfo {
		public final float MouthX, MouthY;
		public final int CharacterResId, MouthResId;

		public CharacterInfo(float _mouthX, float _MouthY, int _characterResId, int _mouthResId) {
			this.MouthX = _mouthX;
			this.MouthY = _MouthY;
			this.CharacterResId = _characterResId;
			this.MouthResId = _mouthResId;
		}
	}

	private final CharacterInfo MICHAEL;
	private final CharacterInfo CHARLES;
	private final CharacterInfo CAESAR;
	private final CharacterInfo KING;
	private final CharacterInfo PELLA;
	private final CharacterInfo NECHAYEFF;
	private final CharacterInfo BARENA;
	private final CharacterInfo BETINA;
	private final CharacterInfo KENKO;
	private final CharacterInfo EDWARD;
	private final CharacterInfo TOPSINK;

	private final ChTextView NPC_NAME_VIEW;
	private final Rect npcNameRect;

	/**
	 * A full-screen drawn panel that renders the background, typed text, bust and name; it is its
	 * own Runnable, so each post advances the typing by one step.
	 */
	private class CpationView extends ChImageView implements Runnable {
		private final Handler HANDLER;
		/**
		 * Milliseconds between typing steps.
		 */
		private final int TYPING_DELAY = 30;
		/**
		 * The width of the name box; it also shifts the text right on the left side when no bust
		 * is shown.
		 */
		private final int NAME_WIDTH = (int) (110 * DI.density);
		private Bitmap TEXT_BG_BMP;
		private Bitmap characterBmp, mouthBmp;
		private float mouthX, mouthY;
		private Paint TEXT_PAINT, NAME_PAINT;
		private String[] texts;
		private boolean isLeft;
		private String name;
		private int textY;
		private int typingIndex, typingLine;
		private boolean isMouthOpen;

		public CpationView(Context context) {
			super(context);
			HANDLER = new Handler();
			TEXT_BG_BMP = BitmapFactory.decodeResource(getResources(), R.drawable.caption_bg);
			TEXT_PAINT = TextPaints.getDefault();
			TEXT_PAINT.setTextAlign(Paint.Align.LEFT);
			TEXT_PAINT.setTextSize(TextPaints.getBigNormalSize());
			NAME_PAINT = TextPaints.getDefault();
			NAME_PAINT.setTextSize(TEXT_PAINT.getTextSize());
		}

		public Paint getTxtPaint() {
			return TEXT_PAINT;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The measured size is always the display size, whatever spec the parent passes.
			super.setMeasuredDimension(DI.widthPixels, DI.heightPixels);
		}

		public boolean isTypingEnd() {
			// Typing counts as ended when there is no text, every line has been passed, or the
			// last line is fully shown.
			return texts == null || typingLine >= texts.length || (typingLine == texts.length - 1 && typingIndex >= texts[typingLine].length());
		}

		/**
		 * Jumps to the last line with all of its characters, so onDraw renders the whole page. The
		 * running typing loop then stops on its next step, because the index passes the line's
		 * end.
		 */
		public void passTyping() {
			if (texts != null) {
				typingLine = texts.length - 1;
				typingIndex = texts[typingLine].length();
			}
		}

		public void showCaption(boolean _isLeftSide, String[] _txt, CharacterInfo _characterInfo, String _name) {
			isLeft = _isLeftSide;
			name = _name;
			texts = _txt;
			// The first line's baseline sits 30 density units below the top of the background
			// image.
			textY = (int) (30 * DI.density);
			if (_characterInfo != null) {
				// Earlier bitmaps are recycled before new ones are decoded, but only when a new
				// bust is given.
				if (characterBmp != null && !characterBmp.isRecycled()) {
					characterBmp.recycle();
					characterBmp = null;
				}
				if (mouthBmp != null && !mouthBmp.isRecycled()) {
					mouthBmp.recycle();
					mouthBmp = null;
				}
				if (_isLeftSide) {
					// Mirror the bust horizontally when it is shown on the left side.
					Matrix inversion = new Matrix();
					// A scale of -1 on x makes createBitmap return a mirrored copy; each temporary
					// decoded bitmap is recycled right after it is copied.
					inversion.setScale(-1, 1);
					Bitmap tmpBmp = BitmapFactory.decodeResource(getResources(), _characterInfo.CharacterResId);
					characterBmp = Bitmap.createBitmap(tmpBmp, 0, 0, tmpBmp.getWidth(), tmpBmp.getHeight(), inversion, false);
					tmpBmp.recycle();
					tmpBmp = BitmapFactory.decodeResource(getResources(), _characterInfo.MouthResId);
					mouthBmp = Bitmap.createBitmap(tmpBmp, 0, 0, tmpBmp.getWidth(), tmpBmp.getHeight(), inversion, false);
					tmpBmp.recycle();
					// The mouth offset is mirrored too; for example a bust 200 wide, MouthX 89 and
					// a mouth 20 wide give 200 − 89 − 20 = 91.
					mouthX = characterBmp.getWidth() - _characterInfo.MouthX - mouthBmp.getWidth();
					mouthY = _characterInfo.MouthY;
				} else {
					characterBmp = BitmapFactory.decodeResource(getResources(), _characterInfo.CharacterResId);
					mouthBmp = BitmapFactory.decodeResource(getResources(), _characterInfo.MouthResId);
					mouthX = _characterInfo.MouthX;
					mouthY = _characterInfo.MouthY;
				}
				isMouthOpen = false;
			} else characterBmp = null;
			typingIndex = 0;
			typingLine = 0;
			// Typing restarts from the first character of the first line.
			HANDLER.post(this);
		}

		public String getCaptionText() {
			StringBuffer buffer = new StringBuffer();
			// Joins the lines of the page on screen with no separator; texts must already have
			// been set by showCaption.
			for (String str : texts) {
				buffer.append(str);
			}
			return buffer.toString();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The background is centred horizontally and rests on the bottom edge.
			int textBgX = (getWidth() - TEXT_BG_BMP.getWidth()) / 2;
			int textBgY = getHeight() - TEXT_BG_BMP.getHeight();
			canvas.drawBitmap(TEXT_BG_BMP, textBgX, textBgY, null);
			int textX;
			if (characterBmp == null) {
				if (isLeft) textX = textBgX + NAME_WIDTH + (int) (30 * DI.density);
				else textX = textBgX + (int) (30 * DI.density);
			} else {
				if (isLeft) textX = +characterBmp.getWidth() + (int) (10 * DI.density);
				else textX = textBgX + (int) (30 * DI.density);
			}
			int textY = textBgY + this.textY;
			// Lines before typingLine are drawn whole, each one text size below the last.
			for (int i = 0; i < typingLine; i++) {
				canvas.drawText(texts[i], textX, textY, TEXT_PAINT);
				textY = (int) (textY + TEXT_PAINT.getTextSize());
			}
			// This draws the current line up to typingIndex. After typing ends, typingLine equals
			// texts.length, so the step is skipped and the loop above draws every line.
			if (typingLine < texts.length && typingIndex <= texts[typingLine].length()) {
				String visible = texts[typingLine].substring(0, typingIndex);
				canvas.drawText(visible, textX, textY, TEXT_PAINT);
			}
			// The bust is anchored bottom-left on the left side and bottom-right otherwise; the
			// mouth overlay is drawn only in its open phase.
			if (characterBmp != null && !characterBmp.isRecycled()) {
				int x = 0, y = getHeight() - characterBmp.getHeight();
				if (!isLeft) x = getWidth() - characterBmp.getWidth();
				canvas.drawBitmap(characterBmp, x, y, null);
				if (isMouthOpen) canvas.drawBitmap(mouthBmp, x + mouthX, y + mouthY, null);
			}
			int nameX, nameY;
			if (characterBmp != null && !characterBmp.isRecycled()) {
				if (isLeft) nameX = 0;
				else nameX = getWidth() - NAME_WIDTH;
				// With a bust, the name box sits on the bust's side, two text heights above the
				// bottom edge.
				nameY = (int) (getHeight() - (TEXT_PAINT.getTextSize() * 2));
			} else {
				if (isLeft) nameX = textBgX + (int) (20 * DI.density);
				else nameX = getWidth() - textBgX - NAME_WIDTH - (int) (15 * DI.density);
				nameY = textBgY + (int) (20 * DI.density);
			}
			if (name != null) {
				NAME_PAINT.setColor(Color.BLACK);
				// A black box 1.5 text sizes tall is drawn first, then white text at the box's
				// horizontal midpoint.
				canvas.drawRect(nameX, nameY, nameX + NAME_WIDTH, nameY + (int) (NAME_PAINT.getTextSize() * 1.5), NAME_PAINT);
				NAME_PAINT.setColor(Color.WHITE);
				canvas.drawText(name, nameX + NAME_WIDTH / 2, nameY + NAME_PAINT.getTextSize(), NAME_PAINT);
			}
		}

		// Typewriter step: reveals one more character and toggles the mouth every third one.
		@Override
		public void run() {
			// The toggle happens at indices 0, 3, 6 and so on, before the increment. Each line
			// takes its length plus one steps; on the step that passes the end, the next line
			// starts at index 0 with the mouth closed.
			if (typingIndex % 3 == 0) isMouthOpen = !isMouthOpen;
			typingIndex++;
			if (typingLine < texts.length && typingIndex > texts[typingLine].length()) {
				typingLine++;
				typingIndex = 0;
				isMouthOpen = false;
			}
			invalidate();
			// The step reschedules only while a line remains, so the loop stops once typingLine
			// reaches texts.length.
			if (typingLine < texts.length && typingIndex <= texts[typingLine].length()) {
				HANDLER.postDelayed(this, TYPING_DELAY);
			}
		}

		@Override
		public void releaseRsources() {
			super.releaseRsources();
		}

	}

	/**
	 * Maps bust numbers 0–10 to busts, and any other number to null. Number 0 asks native code for
	 * the hero, giving CHARLES for job 5 and MICHAEL otherwise.
	 */
	private CharacterInfo getCharacterInfo(int _index) {
		CharacterInfo characterInfo = null;
		switch (_index) {
		case 0: {
			HeroStatus hero = NdkUiEventManager.callNativeGetHeroInfo();
			if (hero.getJob() == 5) characterInfo = CHARLES;
			else characterInfo = MICHAEL;
		}
			break;
		case 1:
			characterInfo = CHARLES;
			break;
		case 2:
			characterInfo = CAESAR;
			break;
		case 3:
			characterInfo = KING;
			break;
		case 4:
			characterInfo = PELLA;
			break;
		case 5:
			characterInfo = NECHAYEFF;
			break;
		case 6:
			characterInfo = BARENA;
			break;
		case 7:
			characterInfo = BETINA;
			break;
		case 8:
			characterInfo = KENKO;
			break;
		case 9:
			characterInfo = EDWARD;
			break;
		case 10:
			characterInfo = TOPSINK;
			break;
		}
		return characterInfo;
	}

	/**
	 * Alternates between two images every 500 ms while running.
	 */
	private class SkipButton extends ChImageView implements Runnable {
		private final Handler handler;
		private final Bitmap onBmp, offBmp;
		private boolean isOnBmp;
		private boolean isRun;

		public SkipButton(Context context, int _onResId, int _offResId) {
			super(context);
			handler = new Handler();
			Resources res = getResources();
			onBmp = BitmapFactory.decodeResource(res, _onResId);
			offBmp = BitmapFactory.decodeResource(res, _offResId);
		}

		/**
		 * The isRun guard keeps a second blink loop from being posted while one is already
		 * running.
		 */
		public void start() {
			if (!isRun) {
				handler.post(this);
				isRun = true;
			}
		}

		/**
		 * This only clears the flag; the pending step still flips the image state once but neither
		 * redraws nor reschedules.
		 */
		public void end() {
			isRun = false;
		}

		@Override
		public void releaseRsources() {
			super.releaseRsources();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (isOnBmp) canvas.drawBitmap(onBmp, 0, 0, null);
			else canvas.drawBitmap(offBmp, 0, 0, null);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The width comes from the on image and the height from the off image.
			super.setMeasuredDimension(onBmp.getWidth(), offBmp.getHeight());
		}

		// Blinks between the two images while running.
		@Override
		public void run() {
			isOnBmp = !isOnBmp;
			if (isRun) {
				invalidate();
				handler.postDelayed(this, 500);
			}
		}
	}

}
