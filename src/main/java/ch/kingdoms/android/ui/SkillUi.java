/*
 * Builds the hero skill screen: a tab bar at the top and, below it, a skill list beside a detail
 * panel, all filled from hero and skill data read through NdkUiEventManager. SkillUi owns the
 * vertical layout, while the TabBtnView and SkillView inner classes read its shared fields (DI,
 * RESOURCE, LAYER_LEVEL) and call back into it. Touching a tab switches SkillView between active
 * and buff skills. Clicking an unlocked row fills SkillInfoView. Its buttons open a quick-slot
 * popup or a confirm popup that spends a skill point by writing the hero and skills back to native
 * code and then refreshing the list. Touch and click handlers act only while the current event
 * layer level equals the level captured by updateLayerLevel.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.android.api.ui.ChImageButton;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChViewGen;
import ch.android.api.ui.IChView;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.Consts;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroSkill;
import ch.kingdoms.ndk.data.HeroStatus;

import com.adview.R;

/**
 * Root controller for the skill screen. Callers add getView() to their hierarchy and call
 * updateLayerLevel once the screen is on its event layer, or the handlers may ignore input.
 */
public class SkillUi {
	
	private final Activity ACTIVITY;
	private final DisplayInfo DI;
	private final Resources RESOURCE;
	private final ChLinearLayout LAYOUT;
	private final TabBtnView TOP_BTNS;
	
	private SkillView m_skillView;
	/**
	 * Event layer captured by updateLayerLevel. It stays 0 until that is called, and every touch
	 * or click handler in the screen compares against it.
	 */
	private int LAYER_LEVEL;
	
	/**
	 * The tab bar is added first, so the skill view created by selectActiveSkills is placed below
	 * it in the vertical layout. The screen therefore opens on the active-skill tab.
	 */
	public SkillUi(Activity _activity, DisplayInfo _di) {
		ACTIVITY = _activity;
		DI = _di;
		RESOURCE = ACTIVITY.getResources();
		
		final Context AC = ACTIVITY.getApplicationContext();
		LAYOUT = new ChLinearLayout(AC);
		LAYOUT.setOrientation(LinearLayout.VERTICAL);
		TOP_BTNS = new TabBtnView(AC);
		LAYOUT.addView(TOP_BTNS, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		selectActiveSkills();
	}
	
	public void updateLayerLevel() {
		LAYER_LEVEL = ChViewGen.getEventLayerLevel();
	}
	
	/**
	 * Resets the tab bar to the active tab, reloads its point counters from native code, then
	 * rebuilds and shows the active-skill list.
	 */
	public void updateSkill(){
		TOP_BTNS.selectActiveSkills();
		TOP_BTNS.updateSkillAddPoints();
		selectActiveSkills();
	}
	
	public View getView() {
		return LAYOUT;
	}
	
	/**
	 * SkillView is created lazily and only once. The boolean given to its constructor matters only
	 * on first creation, and later switches rely on updateSkill to recompute the start index.
	 */
	public void selectActiveSkills() {
		if (m_skillView == null) {
			m_skillView = new SkillView(ACTIVITY.getApplicationContext(), true);
			LAYOUT.addView(m_skillView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// updateSkill must run before selectActiveSkills so the list rows carry ids for the new
		// skill range before every row is unselected.
		m_skillView.updateSkill(true);
		m_skillView.selectActiveSkills();
	}
	
	public void selectBuffSkills() {
		if (m_skillView == null) {
			m_skillView = new SkillView(ACTIVITY.getApplicationContext(), false);
			LAYOUT.addView(m_skillView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		m_skillView.updateSkill(false);
		m_skillView.selectBuffSkills();
	}
	
	/**
	 * Thin wrappers over the native getters. Each call fetches fresh data rather than returning a
	 * cached object.
	 */
	private HeroSkill getHeroSkill(){
		return NdkUiEventManager.callNativeGetSkills();
	}
	
	private HeroStatus getHeroStatus(){
		return NdkUiEventManager.callNativeGetHeroInfo();
	}
	
	/* ###################### inner class start ########################## */
	
	private class TabBtnView
	extends ImageView
	implements IChView, View.OnTouchListener {
		
		private final Bitmap ACTIVE_SKILL_BMP;
		private final Bitmap BUFF_SKILL_BMP;
		private final Paint POINT_PAINT;
		private final Bitmap ACT_BTN_BMP;
		private final Bitmap BUFF_BTN_BMP;
		/**
		 * Tab state plus local copies of the unspent active and buff skill points. The copies are
		 * read from native code at construction and in updateSkillAddPoints, and they are
		 * decremented locally when a point is spent.
		 */
		private boolean m_isActiveSkill = true;
		private int m_activeSikillAddPoints;
		private int m_buffSkillAddPoints;
		
		/**
		 * Text anchors for the point counter on each tab, scaled by density. For example, at
		 * density 1.5 the active counter sits at (285, 33) and the buff counter at (408, 33).
		 */
		private int ACTIVE_SKILL_PONT_X = (int)(190f * DI.density);
		private int ACTIVE_SKILL_PONT_Y = (int)(22f * DI.density);
		private int BUFF_SKILL_PONT_X = (int)(272f * DI.density);
		private int BUFF_SKILL_PONT_Y = (int)(22f * DI.density);
		/**
		 * Width of the banner bitmap. It is used both to split touches into halves and to
		 * right-align the buff tab label.
		 */
		private final int WIDTH;
		
		public TabBtnView(final Context _context) {
			super(_context);
			ACTIVE_SKILL_BMP = BitmapFactory.decodeResource(
					RESOURCE, R.drawable.uyun_banner_bg);

			BUFF_SKILL_BMP = BitmapFactory.decodeResource(
					RESOURCE, com.openfeint.api.R.drawable.buffskilltab);
			
			POINT_PAINT = TextPaints.getDefault();
			
			ACT_BTN_BMP = BitmapFactory.decodeResource(
					RESOURCE, R.drawable.uyun_baidu);
			
			BUFF_BTN_BMP = BitmapFactory.decodeResource(
					RESOURCE, com.openfeint.api.R.drawable.buffskill_txt);
			
			HeroStatus heroStatus = getHeroStatus(); 
			m_activeSikillAddPoints = heroStatus.getActiveSkillAddPoint();
			m_buffSkillAddPoints = heroStatus.getBuffSkillAddPoint();
			
			setOnTouchListener(this);
			WIDTH = BmpUtil.getBmpWidth(RESOURCE, R.drawable.uyun_banner_bg);
		}
		
		/**
		 * Re-reads both point counts from native code, replacing any locally decremented values.
		 */
		public void updateSkillAddPoints(){
			HeroStatus heroStatus = getHeroStatus(); 
			m_activeSikillAddPoints = heroStatus.getActiveSkillAddPoint();
			m_buffSkillAddPoints = heroStatus.getBuffSkillAddPoint();
		}
		
		public boolean isConsumableActiveSkillAddPoint() {
			return m_activeSikillAddPoints > 0;
		}
		
		public boolean isConsumableBuffSkillAddPoint() {
			return m_buffSkillAddPoints > 0;
		}

		/**
		 * Spends one point only when at least one is left, so the counter never goes below zero.
		 * It returns whether a point was taken.
		 */
		public boolean comsumeActiveSkillAddPoints() {
			boolean result = false;
			if (m_activeSikillAddPoints > 0) {
				--m_activeSikillAddPoints;
				result = true;
			}
			return result;
		}
		
		public boolean comsumeBuffSkillAddPoints() {
			boolean result = false;
			if (m_buffSkillAddPoints > 0) {
				--m_buffSkillAddPoints;
				result = true;
			}
			return result;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches are ignored while another event layer, such as a popup, is on top.
			if (ChViewGen.getEventLayerLevel() == LAYER_LEVEL) {
				// left half of the tab bar selects active skills, right half buff skills
				if ((WIDTH / 2) > event.getX()) {
					// The outer call swaps the skill list and its background, and the inner call
					// redraws this bar. For example, with WIDTH 400 a touch at x 150 picks active
					// skills and one at x 250 picks buff skills.
					SkillUi.this.selectActiveSkills();
					selectActiveSkills();
				} else {
					SkillUi.this.selectBuffSkills();
					selectBuffSkills();
				}
			}
			// Returns true even when the layer check fails, so the touch is always consumed here.
			return true;
		}
		
		public boolean isActiveSkill() {
			return m_isActiveSkill;
		}
		
		public void selectActiveSkills() {
			m_isActiveSkill = true;
			super.invalidate();
		}
		
		public void selectBuffSkills() {
			m_isActiveSkill = false;
			super.invalidate();
		}

		/**
		 * Draws the current tab's full bar, then that tab's point count, then the label of the
		 * other tab so it can be touched to switch.
		 */
		@Override
		protected void onDraw(final Canvas _canvas) {
			super.onDraw(_canvas);
			final Bitmap BAR_BMP;
			final int PONT_X;
			final int PONT_Y;
			final int POINTS;
			if (m_isActiveSkill) {
				BAR_BMP = ACTIVE_SKILL_BMP;
				PONT_X = ACTIVE_SKILL_PONT_X;
				PONT_Y = ACTIVE_SKILL_PONT_Y;
				POINTS = m_activeSikillAddPoints;
			} else {
				BAR_BMP = BUFF_SKILL_BMP;
				PONT_X = BUFF_SKILL_PONT_X;
				PONT_Y = BUFF_SKILL_PONT_Y;
				POINTS = m_buffSkillAddPoints;
			}
			_canvas.drawBitmap(BAR_BMP, 0, 0, null);
			_canvas.drawText(String.valueOf(POINTS), PONT_X, PONT_Y, POINT_PAINT);
			// On the active tab the buff label is drawn flush with the right edge (WIDTH minus its
			// width); on the buff tab the active label is drawn at x 0.
			if (m_isActiveSkill) {
				_canvas.drawBitmap(BUFF_BTN_BMP, (WIDTH - BUFF_BTN_BMP.getWidth()), 0, null);
			} else {
				_canvas.drawBitmap(ACT_BTN_BMP, (0), 0, null);
			}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The measured size is always the banner bitmap's size, whatever specs the parent
			// passes.
			setMeasuredDimension(
					BmpUtil.getBmpWidth(RESOURCE, R.drawable.uyun_banner_bg),
					BmpUtil.getBmpHeight(RESOURCE, R.drawable.uyun_banner_bg)
					);
		}

		@Override
		public void releaseRsources() {
			// The isRecycled guards let this run more than once without recycling a bitmap twice.
			if (!ACTIVE_SKILL_BMP.isRecycled()) {
				ACTIVE_SKILL_BMP.recycle();
			}
			if (!BUFF_SKILL_BMP.isRecycled()) {
				BUFF_SKILL_BMP.recycle();
			}
		}
	}
	
	/**
	 * Horizontal pair of the skill list and the detail panel. It keeps the hero data and start
	 * index that the nested classes read, and it receives the list row clicks.
	 */
	private class SkillView
	extends ChLinearLayout
	implements View.OnClickListener {
		
		private final SkillListView LIST_VIEW;
		private final SkillInfoView INFO_VIEW;
		private HeroSkill m_heroSkill;
		private HeroStatus m_heroStatus;
		/**
		 * First skill id in the current range. It is 0 for buff skills and 12*job+12 for active
		 * skills. Row ids, skill text lookups and icon numbers are all derived from it.
		 */
		private int HERO_SKILL_START_INDEX;
		
		public SkillView(
				final Context _context,
				final boolean _isActiveSkills) {
			super(_context);
			super.setOrientation(LinearLayout.HORIZONTAL);
			// The hero data and start index must be set before SkillListView is built, because its
			// constructor reads them to create the rows.
			m_heroSkill = getHeroSkill();
			m_heroStatus = getHeroStatus();
			if (_isActiveSkills) {
				// For example, job 1 gives start index 24, so rows cover skill ids 24 to 29 and
				// use icons 12 to 17.
				HERO_SKILL_START_INDEX = (12 * m_heroStatus.getJob()) + 12;
			} else {
				HERO_SKILL_START_INDEX = 0;
			}
			if (Consts.DEBUG) {
				Log.d("KD", "HERO_SKILL_START_INDEX : " + HERO_SKILL_START_INDEX);
			}
			
			LIST_VIEW = new SkillListView(_context);
			LIST_VIEW.setPadding((int)(DI.density * 5), 0, 0, 0);
			// Both children are 150 dp tall (three 50 dp rows) and share extra width equally
			// through weight 1. The list is 185 dp wide and the panel 200 dp.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					(int)(DI.density * 185),
					(int)(DI.density * 50 * 3));
			lp1.weight = 1.0f;
			lp1.setMargins((int)(DI.density * 5),
					(int)(DI.density * 5),
					(int)(DI.density * 2),
					(int)(DI.density * 5));
			super.addView(LIST_VIEW, lp1);
			
			INFO_VIEW = new SkillInfoView(_context);
			INFO_VIEW.setPadding(0, (int)(DI.density * 5), 0, (int)(DI.density * 5));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int)(DI.density * 200),
					(int)(DI.density * 50 * 3));
			lp.weight = 1.0f;
			lp.setMargins(0, (int)(DI.density * 5), 0, (int)(DI.density * 5));
			super.addView(INFO_VIEW, lp);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
		}
		
		public void updateSkill(boolean _isActiveSkills){
			//가져온 로우값으로 다시 갱신함
			m_heroSkill = getHeroSkill();
			m_heroStatus = getHeroStatus();
			if (_isActiveSkills) {
				HERO_SKILL_START_INDEX = (12 * m_heroStatus.getJob()) + 12;
			} else {
				HERO_SKILL_START_INDEX = 0;
			}
			// The rows are rebuilt from the freshly loaded data and the new start index.
			LIST_VIEW.update();
		}
		
		public void selectActiveSkills() {
			super.setBackgroundResource(R.drawable.icon);
			// No row id is 7: buff ids are 0 to 5, and active ids start at 12 for a non-negative
			// job. Selecting 7 therefore leaves every row unselected.
			LIST_VIEW.select(7);
			INFO_VIEW.clear();
		}
		
		public void selectBuffSkills() {
			super.setBackgroundResource(com.openfeint.api.R.drawable.buffskill_bg);
			LIST_VIEW.select(7);
			INFO_VIEW.clear();
		}

		@Override
		public void onClick(View v) {
			// Row clicks are dropped unless this screen's layer is the current event layer.
			if (ChViewGen.getEventLayerLevel() == LAYER_LEVEL) {
				final int SKILL_INDEX = v.getId();
				// Division binds before subtraction, so this is SKILL_INDEX minus half the start
				// index. For example, with start 24 and id 26 the icon number is 14; with start 0
				// it equals the id.
				final int ICON_NUM = SKILL_INDEX - HERO_SKILL_START_INDEX / 2;
				HeroSkill heroSkill = NdkUiEventManager.callNativeGetSkills();
				String skillStr = NdkTextLoader.getSkillTxt(SKILL_INDEX);
				// A null skill text means nothing is selected or shown.
				if (skillStr != null) {
					if (HERO_SKILL_START_INDEX == 0) { 
						// The unlock rule is checked again here because update() attaches the
						// listener to locked rows too. Buff slots 0 to 4 unlock by hero level, and
						// slot 5 unlocks when isExistAngryRing is true.
						if (((SKILL_INDEX % 6) != 5 && heroSkill.bSkillUnlocks[SKILL_INDEX % 6] <= m_heroStatus.getLevel()) ||
								((SKILL_INDEX % 6) == 5 && NdkUiEventManager.isExistAngryRing())
													  ) {
							LIST_VIEW.select(SKILL_INDEX);
							INFO_VIEW.set(ICON_NUM,
									skillStr,
									heroSkill.bufSkillLvs[SKILL_INDEX % 6],
									heroSkill.bufSkillLvPluss[SKILL_INDEX % 6],
									String.valueOf(NdkUiEventManager.getSkillSp(0, SKILL_INDEX % 6)),
									NdkTextLoader.getSkillTxt(SKILL_INDEX+6));
						}
					} else if (heroSkill.aSkillUnlocks[SKILL_INDEX % 6] <= m_heroStatus.getLevel()) {
						// Active skills unlock by hero level alone. The slot within the range is
						// SKILL_INDEX % 6, and the description text is the skill text id plus 6.
						LIST_VIEW.select(SKILL_INDEX);
						INFO_VIEW.set(ICON_NUM,
									  skillStr,
									  heroSkill.actSkillLvs[SKILL_INDEX % 6],
									  heroSkill.actSkillLvPluss[SKILL_INDEX % 6],
									  String.valueOf(NdkUiEventManager.getSkillSp(0, SKILL_INDEX % 6)),
									  NdkTextLoader.getSkillTxt(SKILL_INDEX+6));
					}
				}
			}
		}

		/* ################## inner class start ################### */
		
		
		private class SkillListView
		extends ScrollView {
			
			private final ChLinearLayout LAYOUT = new ChLinearLayout(ACTIVITY);
			/**
			 * Always six rows, one per slot of the current range. Each row's view id is its skill
			 * id, which is how select and onClick find it.
			 */
			private final SkillElementView[] ELEMENTS;
			
			
			public SkillListView(final Context _context) {
				super(_context);

				LAYOUT.setOrientation(LinearLayout.VERTICAL);
				ELEMENTS = new SkillElementView[6];
				HeroSkill heroSkill = NdkUiEventManager.callNativeGetSkills();
				
				// Unlocked rows get a skill row. Locked rows show icon 30 in red with the unlock
				// level, or with an empty label for buff slot 5. A hero whose job is 4 sees slots
				// 0 to 4 as locked.
				for (int i = 0; i < 6; i++) {
					final int SKILL_INDEX = HERO_SKILL_START_INDEX + i;
					if (HERO_SKILL_START_INDEX == 0) {	
						if ((i < 5 && m_heroSkill.bSkillUnlocks[i] <= m_heroStatus.getLevel() && m_heroStatus.getJob() != 4) ||
								(i == 5 && NdkUiEventManager.isExistAngryRing())) {
							// Color -1 equals Color.WHITE. Unlike update(), the label here shows
							// only the base level, not the base plus bonus.
							ELEMENTS[i] = createSkillElemnt(i + HERO_SKILL_START_INDEX / 2, SKILL_INDEX, heroSkill.bufSkillLvs[SKILL_INDEX % 6], SKILL_INDEX, -1);
						} else if(i == 5){
							// With no ring, the sixth buff slot is locked and shows an empty label
							// in red.
							ELEMENTS[i] = new SkillElementView(ACTIVITY, 30, "", Color.RED);
						} else {
							ELEMENTS[i] = new SkillElementView(ACTIVITY, 30, "Lv." + (int) m_heroSkill.bSkillUnlocks[i], Color.RED);
						}
					} else {
						if (m_heroSkill.aSkillUnlocks[i] <= m_heroStatus.getLevel() && m_heroStatus.getJob() != 4) {
							ELEMENTS[i] = createSkillElemnt(i + HERO_SKILL_START_INDEX / 2, SKILL_INDEX, heroSkill.actSkillLvs[SKILL_INDEX % 6], SKILL_INDEX, -1);
						} else {
							ELEMENTS[i] = new SkillElementView(ACTIVITY, 30, "Lv." + (int) m_heroSkill.aSkillUnlocks[i], Color.RED);
						}
					}
					LAYOUT.addView(ELEMENTS[i]);
				}
				addView(LAYOUT);
			}
			
			/**
			 * With a skill index of 0 or more, the row gets that id and is wired to SkillView's
			 * click handler. Otherwise it gets neither.
			 */
			private SkillElementView createSkillElemnt(int _iconIndex, int _skillIndex, int _point, int _id, int _color){
				SkillElementView view;
				if (_skillIndex > -1) {
					view = new SkillElementView(ACTIVITY, _iconIndex,
							NdkTextLoader.getSkillTxt(_skillIndex) + " +" + _point , _color);
					view.setId(_id);
					view.setOnClickListener(SkillView.this);
				} else {
					view = new SkillElementView(ACTIVITY, _iconIndex,
							NdkTextLoader.getSkillTxt(_skillIndex), _color);
				}
				return view;
			}
			
			/**
			 * Refreshes the rows in place instead of recreating them. Unlock levels come from
			 * m_heroSkill, which is loaded in updateSkill, while the shown level is the freshly
			 * fetched base plus bonus. For example, level 3 with bonus 1 shows "+4".
			 */
			public void update() {
				m_heroStatus = getHeroStatus();
				HeroSkill heroSkill = NdkUiEventManager.callNativeGetSkills();
				for (int i = 0; i < 6; i++) {
					final int SKILL_INDEX = HERO_SKILL_START_INDEX + i;
					if (HERO_SKILL_START_INDEX == 0) {	
						if ((i < 5 && m_heroSkill.bSkillUnlocks[i] <= m_heroStatus.getLevel() && m_heroStatus.getJob() != 4) ||
								(i == 5 && NdkUiEventManager.isExistAngryRing())) {
							ELEMENTS[i].setSkill(
									HERO_SKILL_START_INDEX / 2 + i,
									NdkTextLoader.getSkillTxt(SKILL_INDEX) + " +" + (heroSkill.bufSkillLvs[SKILL_INDEX % 6] + heroSkill.bufSkillLvPluss[SKILL_INDEX % 6]),
									Color.WHITE);
							// Every row, including locked ones, gets its skill id so select can
							// match it.
							ELEMENTS[i].setId(SKILL_INDEX);
						} else if(i == 5) {
							ELEMENTS[i].setSkill(30, "", Color.RED);
							ELEMENTS[i].setId(SKILL_INDEX);
						} else {
							ELEMENTS[i].setSkill(30, "Lv." + (int) m_heroSkill.bSkillUnlocks[i], Color.RED);
							ELEMENTS[i].setId(SKILL_INDEX);
						}
					} else {
						if (m_heroSkill.aSkillUnlocks[i] <= m_heroStatus.getLevel() && m_heroStatus.getJob() != 4) {
							ELEMENTS[i].setSkill(
									HERO_SKILL_START_INDEX / 2 + i,
									NdkTextLoader.getSkillTxt(SKILL_INDEX) + " +" + (heroSkill.actSkillLvs[SKILL_INDEX % 6] + heroSkill.actSkillLvPluss[SKILL_INDEX % 6]),
									Color.WHITE);
							ELEMENTS[i].setId(SKILL_INDEX);
						} else {
							ELEMENTS[i].setSkill(30, "Lv." + (int) m_heroSkill.aSkillUnlocks[i], Color.RED);
							ELEMENTS[i].setId(SKILL_INDEX);
						}
					}
					ELEMENTS[i].invalidate();
					// The listener is set on every row, and onClick applies the unlock rule
					// itself.
					ELEMENTS[i].setOnClickListener(SkillView.this);
				}
			}
			
			/**
			 * Marks the row whose id matches and unselects any other selected row. An index that
			 * matches no row just clears the selection.
			 */
			public void select(final int _index) {
				for (int i = 0; i < 6; ++i) {
					if (ELEMENTS[i].getId() == _index) {
						ELEMENTS[i].select();
					} else if (ELEMENTS[i].isSelected) {
						ELEMENTS[i].unselect();
					}
				}
			}
			
			private class SkillElementView
			extends ImageView
			implements IChView {
				
				/**
				 * Icon and name offsets inside a row, in density-scaled pixels. For example, at
				 * density 2 the name starts at (110, 52).
				 */
				private final int BMP_X = (int)(3f * DI.density);
				private final int BMP_Y = (int)(3f * DI.density);
				private final int NAME_X = (int)(55f * DI.density);
				private final int NAME_Y = (int)(26f * DI.density);
				private final Paint TXT_PAINT = TextPaints.getBig();
				
				private String NAME;
				private Bitmap SKILL_BMP;
				private boolean isSelected;
				
				public SkillElementView(
						final Context _context,
						final int _num,
						final String _name,
						final int color) {
					super(_context);
					// Every row starts with the unselected bar background.
					super.setBackgroundResource(
							com.openfeint.api.R.drawable.skill_bar_unselect);
					NAME = _name;
					// The icon drawable is found by name, "sicon_" plus the number, in the package
					// named here. Row icons and the detail panel use the same lookup.
					SKILL_BMP = BitmapFactory.decodeResource(
							RESOURCE,
							RESOURCE.getIdentifier("sicon_" + _num, "drawable", "ch.kingdoms.market"));
					isSelected = false;
					TXT_PAINT.setColor(color);
				}
				
				@Override
				protected void onDraw(final Canvas _canvas) {
					super.onDraw(_canvas);
					_canvas.drawBitmap(SKILL_BMP, BMP_X, BMP_Y, null);
					_canvas.drawText(NAME, NAME_X, NAME_Y, TXT_PAINT);
				}
				
				/**
				 * The background is changed only on a real state change.
				 */
				public void select() {
					if (!isSelected) {
						super.setBackgroundResource(com.openfeint.api.R.drawable.skill_bar);
						isSelected = true;
					}
				}
				
				public void unselect() {
					if (isSelected) {
						super.setBackgroundResource(com.openfeint.api.R.drawable.skill_bar_unselect);
						isSelected = false;
					}
				}
				
				/**
				 * The previous icon bitmap is recycled before the new one is decoded, so each row
				 * holds one icon bitmap at a time.
				 */
				public void setSkill(
						final int iconIndex,
						final String skillName, final int color) {
					NAME = skillName;
					TXT_PAINT.setColor(color);
					if (SKILL_BMP != null
							&& !SKILL_BMP.isRecycled()) {
						SKILL_BMP.recycle();
					}
					SKILL_BMP = BitmapFactory.decodeResource(
							RESOURCE,
							RESOURCE.getIdentifier("sicon_" + iconIndex, "drawable", "ch.kingdoms.market"));
					invalidate();
				}

				@Override
				public void releaseRsources() {
					// Guarded so a second release does not recycle an already recycled bitmap.
					if (!SKILL_BMP.isRecycled()) {
						SKILL_BMP.recycle();
					}
				}
			}
		}
		
		/**
		 * Detail panel for the selected skill: icon, name with level, SP line, description, and
		 * quick-slot and allocate buttons anchored to the bottom corners.
		 */
		private class SkillInfoView
		extends ChRelativeLayout
		implements View.OnClickListener {
			
			/**
			 * Fixed child ids. The RelativeLayout rules reference them, and onClick switches on
			 * the two button ids.
			 */
			private final int ID_IMG = 1000;
			private final int ID_NAME = 1001;
			private final int ID_SP = 1002;
			private final int ID_EXPLAIN = 1003;
			private final int ID_QUICK_SLOT = 1004;
			private final int ID_ALLOC_SLOT = 1005;
			
			private final ImageView SKILL_IMG_VIEW;
			private final TextView NAME_VIEW;
			private final TextView SP_VIEW;
			private final TextView EXPLAIN_VIEW;
			private final ChImageButton QUICK_BTN;
			private final ChImageButton ALLOC_BTN;
			private int m_skillNum;
			
			public SkillInfoView(final Context _context) {
				super(_context);
				SKILL_IMG_VIEW = ChViewGen.createImageView(ACTIVITY, 0);
				SKILL_IMG_VIEW.setId(ID_IMG);
				RelativeLayout.LayoutParams rlp0 =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				

				NAME_VIEW = new TextView(_context);
				NAME_VIEW.setId(ID_NAME);
				RelativeLayout.LayoutParams rlp1 =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlp1.addRule(RelativeLayout.RIGHT_OF, ID_IMG);
				
				SP_VIEW = new TextView(_context);
				SP_VIEW.setId(ID_SP);
				RelativeLayout.LayoutParams rlp2 =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp2.addRule(RelativeLayout.BELOW, ID_NAME);
				rlp2.addRule(RelativeLayout.RIGHT_OF, ID_IMG);
				
				EXPLAIN_VIEW = new TextView(_context);
				EXPLAIN_VIEW.setId(ID_EXPLAIN);
				RelativeLayout.LayoutParams rlp3 =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp3.addRule(RelativeLayout.BELOW, ID_IMG);
				rlp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				QUICK_BTN = ChViewGen.createImageButton(
						ACTIVITY, ID_QUICK_SLOT, com.openfeint.api.R.drawable.quickslotup_btn, com.openfeint.api.R.drawable.quickslotdown_btn, this);
				RelativeLayout.LayoutParams rlp4 =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				ALLOC_BTN = ChViewGen.createImageButton(
						ACTIVITY, ID_ALLOC_SLOT, R.drawable.uyun_detail_bg, R.drawable.uyun_cancel, this);
				RelativeLayout.LayoutParams rlp5 =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlp5.rightMargin = (int)(DI.density * 5);
				
				
				
				super.addView(SKILL_IMG_VIEW, rlp0);
				super.addView(NAME_VIEW, rlp1);
				super.addView(SP_VIEW, rlp2);
				super.addView(EXPLAIN_VIEW, rlp3);
				super.addView(QUICK_BTN, rlp4);
				super.addView(ALLOC_BTN, rlp5);
				
				
				NAME_VIEW.setTextColor(Color.WHITE);
				SP_VIEW.setTextColor(Color.WHITE);
				EXPLAIN_VIEW.setTextColor(Color.WHITE);
			}
			
			/**
			 * Keeps the icon number so the buttons can later derive the slot with % 6, then fills
			 * the views. The name shows base plus bonus level, and the SP line is menu text 177
			 * followed by the SP value.
			 */
			public void set(
					final int _iconNum, final String _name,
					final int _skillLevel, final int _skillPlusLevel,
					final String _sp, final String _explain) {
				m_skillNum = _iconNum;
				
				final int ID = RESOURCE.getIdentifier(
						"sicon_" + _iconNum, "drawable", "ch.kingdoms.market");
				SKILL_IMG_VIEW.setImageResource(ID);
				NAME_VIEW.setText(_name + " +" + (_skillLevel + _skillPlusLevel));
				SP_VIEW.setText(NdkTextLoader.getGameMenuTxt(177) + _sp);
				EXPLAIN_VIEW.setText(_explain);
				QUICK_BTN.setVisibility(View.VISIBLE);

				// The allocate button shows only when the icon number is not 5 and the base level
				// is below 10. Otherwise it is hidden if it was visible.
				if(m_skillNum != 5 && _skillLevel < 10){
					ALLOC_BTN.setVisibility(View.VISIBLE);
				}else if(ALLOC_BTN.getVisibility() == View.VISIBLE){
					ALLOC_BTN.setVisibility(View.INVISIBLE);
				}
			}
			
			/**
			 * Also clears the list selection through select(7), so the panel and the list stay in
			 * step.
			 */
			public void clear() {
				LIST_VIEW.select(7);
				SKILL_IMG_VIEW.setImageResource(0);
				NAME_VIEW.setText("");
				SP_VIEW.setText("");
				EXPLAIN_VIEW.setText("");
				QUICK_BTN.setVisibility(View.INVISIBLE);
				ALLOC_BTN.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onClick(View v) {
				// Button clicks are dropped unless this screen's layer is the current event layer.
				if (ChViewGen.getEventLayerLevel() == LAYER_LEVEL) {
					switch (v.getId()) {
					case ID_QUICK_SLOT :
						// Passes 2 for the active tab and 1 for the buff tab, plus the slot within
						// the range. For example, icon 14 gives slot 2.
						ChViewGen.popUpQuickSlotsView(ACTIVITY, DI,
								(TOP_BTNS.isActiveSkill()) ? 2 : 1,
										m_skillNum % 6);
						break;
					case ID_ALLOC_SLOT :
						// The confirm popup opens only when the current tab still has a point to
						// spend, according to TOP_BTNS's local counters.
						if ((TOP_BTNS.isActiveSkill() && TOP_BTNS.isConsumableActiveSkillAddPoint()) ||
								(!TOP_BTNS.isActiveSkill() && TOP_BTNS.isConsumableBuffSkillAddPoint())){
							ChViewGen.popUpConfirmYesNoView(ACTIVITY, com.openfeint.api.R.string.confirm_alloc_skill, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case 10050 : // yes button
										// Order matters here. The hero's point for the current tab
										// is decremented and sent to native code, then the skills
										// are re-fetched, the slot's base level is raised and
										// written back. Only then are the local counter, the list
										// and the panel refreshed.
										final HeroStatus HERO = NdkUiEventManager.callNativeGetHeroInfo();
										
										if (TOP_BTNS.isActiveSkill()) {
											HERO.setSkillAddPoints(HERO.getActiveSkillAddPoint() - 1, HERO.getBuffSkillAddPoint());
											
											NdkUiEventManager.callNativeCalHeroInfo(HERO);
											
											HeroSkill heroSkill = NdkUiEventManager.callNativeGetSkills();
											heroSkill.actSkillLvs[m_skillNum%6]++;
											NdkUiEventManager.callNativeSetSkills(heroSkill);
											
											// Keeps the tab bar's local counter in step with the
											// point just removed from native data.
											TOP_BTNS.comsumeActiveSkillAddPoints();
											LIST_VIEW.update();
											clear();
										} else {
											HERO.setSkillAddPoints(HERO.getActiveSkillAddPoint(), HERO.getBuffSkillAddPoint()-1);
											
											NdkUiEventManager.callNativeCalHeroInfo(HERO);
											
											HeroSkill heroSkill = NdkUiEventManager.callNativeGetSkills();
											heroSkill.bufSkillLvs[m_skillNum%6]++;
											NdkUiEventManager.callNativeSetSkills(heroSkill);
											
											TOP_BTNS.comsumeBuffSkillAddPoints();
											LIST_VIEW.update();
											clear();
										}
										// The popup is closed only after the native writes and the
										// UI refresh are done.
										ChViewGen.closePopUpView();
									
										break;
	
									case 10051 : // no button
										ChViewGen.closePopUpView();
										break;
	
									default :
										;
									}
								}
							});
						}
						break;
					default :
						;
					}
				}
			}
		}
		/* #################### inner class end ################### */
	}
	/* ######################## inner class end ######################*/

}
