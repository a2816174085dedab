/*
 * Builds and runs a six-tab game menu overlay for status, equipment, inventory, skill, quest and
 * system. It is made of a panel with a title image, a back button and a row of on/off tab buttons,
 * plus six sub-views that are each added to the activity as their own full-screen layer and start
 * hidden. getInstance keeps one shared instance and rebuilds it when the activity changes. Tab
 * clicks and selectPage refresh the matching sub-UI from native game data and then call
 * setInnerView to swap the visible sub-view. If the current view is an ICheckConfrm whose
 * checkConfirm returns true, the menus lock and the target waits in nextInnerView until
 * pushChecked finishes the switch or closes the menu.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChBackButton;
import ch.android.api.ui.ChImageView;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChOnOffButton;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChViewGen;
import ch.android.api.ui.ICheckConfirmObject;
import ch.android.api.ui.ICheckConfrm;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkTextLoader;
import ch.kingdoms.ndk.NdkUiEventManager;

import com.openfeint.api.R;

public class StaticTabMenu implements ICheckConfirmObject, OnClickListener
{
	/**
	 * @return StaticTabMenu
	 */
	public static synchronized StaticTabMenu getInstance(Activity currentActivity, DisplayInfo displayInfo, IGameMenu iGameMenu)
	{
		// The menu is built on the first call and again whenever a different activity is passed;
		// otherwise the arguments are ignored and the existing instance is returned.
		if (StaticTabMenu.tabMenu == null || StaticTabMenu.tabMenu.activity != currentActivity)
		{
			// The constructor adds its layers to the given activity, so each rebuild puts a fresh
			// set of layers on the new activity.
			StaticTabMenu.tabMenu = new StaticTabMenu(currentActivity, displayInfo, iGameMenu);
		}
		
		return StaticTabMenu.tabMenu;
	}
	
	/**
	 * @param activity Activity
	 * @param displayInfo DisplayInfo
	 */
	private StaticTabMenu(Activity activity, DisplayInfo displayInfo, IGameMenu iGameMenu)
	{
		this.activity = activity;
		context =  activity.getApplicationContext();
		this.gameMenu = iGameMenu;
		currentView = null;

		rlayout = new TabMenuLayout(context);
		rlayout.setBackgroundResource(R.drawable.gamemenu_bg);
		
		titleView = ChViewGen.createImageView(activity, 0);

		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlayout.addView(titleView, titleLp);
		
		final ChBackButton backBtn = new ChBackButton(context);
		backBtn.setId(10040);
		backBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v)
			{
				// While the menu is locked, the back button does nothing. On the status tab, a
				// true result from checkSaveStatus locks the menu instead of closing it, and
				// pushChecked later closes the menu when no tab switch is waiting.
				if (!islockMenus)
				{
	       			if (currentView == statusView)
	       			{
	       				if (!checkSaveStatus(null))
	       				{
	       					close();
	       				}
	       			}
	       			else
	       			{
	       				close();
	       			}
				}
			}
		});
		
		RelativeLayout.LayoutParams backBtnLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		backBtnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		statusBtn = new ChOnOffButton(activity, R.drawable.status_unselected_btn, R.drawable.status_selected_btn);
		equipBtn = new ChOnOffButton(activity, R.drawable.equip_unselected_btn, R.drawable.equip_selected_btn);
		itemBtn = new ChOnOffButton(activity, R.drawable.item_unselected_btn, R.drawable.item_selected_btn);
		skillBtn = new ChOnOffButton(activity, R.drawable.skill_unselected_btn, R.drawable.skill_selected_btn);
		questBtn = new ChOnOffButton(activity, R.drawable.quest_unselected_btn, R.drawable.quest_selected_btn);
		systemBtn = new ChOnOffButton(activity, R.drawable.system_unselected_btn, R.drawable.system_selected_btn);
		// This button order is shared by tabViews, by the arrays in selectBtn and close, and by
		// the title array in pushChecked. Index i gets id ID_STATUS+i, so 100 to 105 map onto the
		// onClick cases.
		View[] views = new View[]{statusBtn, equipBtn, itemBtn, skillBtn, questBtn, systemBtn};
		
		for (int i = 0; i < views.length; i++)
		{
			views[i].setId(ID_STATUS+i);
			views[i].setOnClickListener(this);
		}
		
		ChLinearLayout btnsLayout = ChViewGen.createLinearLayout(activity, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LinearLayout.HORIZONTAL);
		btnsLayout.setId(ID_BTNS_LAYOUT);
		btnsLayout.addView(statusBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btnsLayout.addView(equipBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btnsLayout.addView(itemBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btnsLayout.addView(skillBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btnsLayout.addView(questBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btnsLayout.addView(systemBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		RelativeLayout.LayoutParams btnslp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnslp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnslp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		rlayout.addView(btnsLayout, btnslp);
		
		// The post goes onto the calling thread's queue, so the animation starts only after the
		// constructor has returned.
		Handler handler = new Handler();
		handler.post(new Runnable()
		{
			public void run()
			{
				backBtn.startAnimation();
			}
		});

		ChRelativeLayout rl = new ChRelativeLayout(context);
		
		// The panel takes the pixel size of the gamemenu_bg bitmap and is centred in a full-screen
		// wrapper.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				BmpUtil.getBmpWidth(activity.getResources(), R.drawable.gamemenu_bg),
				BmpUtil.getBmpHeight(activity.getResources(), R.drawable.gamemenu_bg));
		
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(rlayout, rlp);
		
		activity.addContentView(rl, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
		// init sub ui set ---
		statusUi = new StatusUi(activity, displayInfo, NdkUiEventManager.callNativeGetHeroInfo(), this);
		statusView = statusUi.getViewGroup();
		
		equipUi = new EquipUi(activity, displayInfo);
		equipView = equipUi.getView();
		
		newInvenUi = new NewInvenUi(activity, displayInfo, iGameMenu);
		invenView = newInvenUi.getView();

		skillUi = new SkillUi(activity, displayInfo);
		skillView = skillUi.getView();
		
		questUi = new QuestUi(activity, displayInfo);
		questView = questUi.getView();
		
		// curMainState is still its default 0 here, because setMainState cannot run before
		// construction ends. SystemUi gets the current value later, in onClick.
		systemUi = new SystemUi(activity, displayInfo, iGameMenu, curMainState);
		systemView = systemUi.getView();
		
		View[] centerViews = new View[]{
				statusView, equipView, invenView,
				skillView, questView, systemView};
		
		// Every sub-view gets the size of the status_bg bitmap, whichever tab it belongs to.
		final int viewW = BmpUtil.getBmpWidth(this.activity.getResources(), R.drawable.status_bg);
		final int viewH = BmpUtil.getBmpHeight(this.activity.getResources(), R.drawable.status_bg);
			
		for (View view : centerViews)
		{
			// A null sub-view is skipped and never added to the activity, but it keeps its slot in
			// tabViews.
			if (view != null)
			{
				view.setBackgroundResource(R.drawable.status_bg);
			    view.setVisibility(View.INVISIBLE);
			   
			   
			    ChRelativeLayout rl1 = new ChRelativeLayout(this.context);
				
				RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(viewW,
						viewH);
				
				rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl1.addView(view, rlp1);
				
				activity.addContentView(rl1, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
		}
		
		tabViews = centerViews;
		
		nextInnerView = null;
		
		islockMenus = false;
		selectedViewId = 0;
		// -1 means no tab is selected. selectBtn treats it as button 0 when unselecting the old
		// button.
		selectedBtnIndex = -1;

		// The back button is added last, so it is drawn above the title and the tab row.
		rlayout.addView(backBtn, backBtnLp);
	}
	
	public View getView()
	{
		return rlayout;
	}
	
	public void setMainState(int areaState)
	{
		curMainState = areaState;
	}
	
	/**
	 * @param index int
	 */
	public void selectPage(int index)
	{
		// An index outside 0..5 is ignored. This method is the only place that records layerLevel
		// and heroJob, and onClick depends on both. Only the status and quest pages change the
		// title here; other pages keep the previous title image.
		if (index > -1 && index < tabViews.length)
		{
			layerLevel = ChViewGen.getEventLayerLevel();
			heroJob = NdkUiEventManager.callNativeGetHeroInfo().getJob();
			if (tabViews[index] == statusView)
			{
				titleView.setImageResource(R.drawable.status_txt);
				statusUi.updateStatus(NdkUiEventManager.callNativeGetHeroInfo());
			}
			else if(tabViews[index] == questView)
			{
				titleView.setImageResource(R.drawable.quest_txt);
				questUi.updateQuest();
				questUi.updateLayerLevel();
			}
			
			if (setInnerView(tabViews[index]))
			{
				this.selectBtn(index);
				selectedBtnIndex = index;
			}	
		}
		
	}
	
	public void onClick(View v)
	{
		int id = v.getId();
		
		// A click is ignored if the menu is locked, if its tab was the last one clicked, or if the
		// event layer level has changed since selectPage. selectedViewId is set even when the
		// switch is deferred or refused. For example, with heroJob 5 a click on equip shows the
		// popup, and a second click on equip is then ignored until another tab is clicked.
		if (!islockMenus && selectedViewId != id && layerLevel == ChViewGen.getEventLayerLevel())
		{
			switch (id)
			{
				case ID_STATUS:
				{
					statusUi.updateStatus(NdkUiEventManager.callNativeGetHeroInfo());
					if (setInnerView(statusView))
					{
						titleView.setImageResource(R.drawable.status_txt);
						this.selectBtn(0);
						selectedBtnIndex = 0;
					}
					
					break;
				}
				case ID_EQUIP:
				{
					// Job value 5 blocks the equipment, item and skill tabs; value 6 blocks only
					// the skill tab.
					if(heroJob != 5)
					{
						equipUi.updateQquip(NdkUiEventManager.callNativeGetEquipItems(), NdkUiEventManager.callNativeGetInven().getItems());
						if (setInnerView(equipView))
						{
							titleView.setImageResource(R.drawable.equipment_txt);
							equipUi.updateLayerLevel();
							
							this.selectBtn(1);
							selectedBtnIndex = 1;
						}
					}
					else
					{
						popUpNotAvailable();
					}
					break;
				}
				case ID_ITEM:
				{
					if (heroJob != 5)
					{
						newInvenUi.setLayerLevel(ChViewGen.getEventLayerLevel());
						newInvenUi.initInven();
						if (setInnerView(invenView))
						{
							titleView.setImageResource(R.drawable.inventory_txt);
							
							this.selectBtn(2);
							
							selectedBtnIndex = 2;
						}
					}
					else
					{
						popUpNotAvailable();
					}
					break;
				}
				case ID_SKILL:
				{
					if (heroJob != 5 && heroJob != 6)
					{
						skillUi.updateSkill();
						skillUi.updateLayerLevel();
						if (setInnerView(skillView))
						{
							titleView.setImageResource(R.drawable.skill_txt);
							this.selectBtn(3);
							selectedBtnIndex = 3;
						}
					}
					else
					{
						popUpNotAvailable();
					}
					
					break;
				}
				case ID_QUEST:
				{
					if (setInnerView(questView))
					{
						titleView.setImageResource(R.drawable.quest_txt);
						questUi.updateLayerLevel();
						this.selectBtn(4);
						selectedBtnIndex = 4;
					}
					// The quest list is refreshed even when the switch was deferred by a
					// confirmation.
					questUi.updateQuest();
					break;
				}
				case ID_SYSTEM:
				{
					systemUi.update(curMainState);
					if (setInnerView(systemView))
					{
						titleView.setImageResource(R.drawable.system_txt);
						systemUi.updateLayerLevel();
						this.selectBtn(5);
						selectedBtnIndex = 5;
					}
					
					break;
				}
			}
			selectedViewId = id;
		}
	}

	private void popUpNotAvailable()
	{
		ChViewGen.popUpOkView(activity, NdkTextLoader.getGameMenuTxt(70));
	}
	
	/**
	 * Shows the given view, unless the current view asks for a confirmation
	 * first; then the view is kept for pushChecked.
	 * @param view View
	 */
	private boolean setInnerView(View view)
	{
		boolean result = false;

		// Short-circuiting means checkSaveStatus runs only when currentView implements
		// ICheckConfrm, which keeps its cast valid here. When it returns true, the target is
		// parked and false is returned, so callers leave the button and title unchanged.
		if (currentView == null || !(currentView instanceof ICheckConfrm) || !checkSaveStatus(view) )
		{
			if(currentView != null)
			{
				currentView.setVisibility(View.INVISIBLE);
			}
			
			// A null view hides the current one but leaves currentView pointing at the hidden
			// view.
			if (view != null)
			{
				view.setVisibility(View.VISIBLE);
				currentView = view;
			}
			result = true;
		}
		else
		{
			nextInnerView = view;
		}
		
		return result;
		
	}
	
	private boolean checkSaveStatus(View view)
	{
		boolean result = false;
		
		// A true answer locks every tab click and the back button until pushChecked is called.
		if (((ICheckConfrm) currentView).checkConfirm())
		{
			islockMenus = true;
			result = true;
		}
	
		return result;
	}
	
	/**
	 * Finishes a parked switch by finding the parked view's index, then updating the button and
	 * title, hiding the current view and showing the parked one. With nothing parked it closes the
	 * menu instead. In both cases the lock is released, but selectedViewId is left unchanged.
	 */
	public void pushChecked()
	{
		if (nextInnerView != null)
		{
			for (int i = 0; i < this.tabViews.length; i++)
			{
				if (tabViews[i] == nextInnerView)
				{
					this.selectBtn(i);
					// The title drawables follow the tabViews order, so index i picks the title
					// for the same tab.
					titleView.setImageResource(new int[]{R.drawable.status_txt, R.drawable.equipment_txt, R.drawable.inventory_txt, R.drawable.skill_txt, R.drawable.quest_txt, R.drawable.system_txt}[i]);
					break;
				}
			}
			
			if(currentView != null)
			{
				currentView.setVisibility(View.INVISIBLE);
			}
			
			if (nextInnerView != null)
			{
				nextInnerView.setVisibility(View.VISIBLE);
				currentView = nextInnerView;
			}
			nextInnerView = null;
		}
		else
		{
			close();
		}
		
		islockMenus = false;
	}
	
	/**
	 * @param index int
	 */
	private void selectBtn(int index)
	{
		// Example: with selectedBtnIndex 2 and index 4, button 2 is unselected and button 4
		// selected. Starting from -1, button 0 is unselected instead. An out-of-range index is
		// stored, but no button is selected.
		ChOnOffButton[] btns = new ChOnOffButton[]{statusBtn, equipBtn, itemBtn, skillBtn, questBtn, systemBtn};
		
		if (selectedBtnIndex != index)
		{	
			btns[(selectedBtnIndex > -1) ? selectedBtnIndex: 0].setToUnSelect();
			selectedBtnIndex = index;

			if (selectedBtnIndex > -1 && selectedBtnIndex < btns.length)
			{
				btns[selectedBtnIndex].setToSelect();
			}
		}
	}
	
	public void close()
	{
		// The game menu is told first, then every sub-view is hidden and every button reset.
		gameMenu.closeInfo();
		View[] views = new View[]{
				statusView, equipView, invenView,
				skillView, questView, systemView};
		
		ChOnOffButton[] btns = new ChOnOffButton[]{statusBtn, equipBtn, itemBtn, skillBtn, questBtn, systemBtn};

		for (int i = 0; i < views.length; i++)
		{
			// views and btns share their order, so a null view also skips unselecting its button.
			if (views[i] != null)
			{
				views[i].setVisibility(View.INVISIBLE);
				btns[i].setToUnSelect();
			}
		}
		
		selectedBtnIndex = -1;
		// With -1, the next click on any tab passes the repeat-click check in onClick.
		selectedViewId = -1;
		
		currentView = null;
	}
	
	/**
	 * Sub-views live in separate activity layers rather than inside this panel. This override
	 * passes panel visibility on to the current sub-view so the two hide and show together.
	 */
	private class TabMenuLayout extends ChRelativeLayout
	{
		public TabMenuLayout(Context context)
		{
			super(context);
		}

		@Override
		public void setVisibility(int visibility)
		{
			super.setVisibility(visibility);
			
			if (currentView != null)
			{
				currentView.setVisibility(visibility);
			}
		}
	}
	
	private static StaticTabMenu tabMenu;
	
	private final IGameMenu gameMenu;
	
	/**
	 * The sub-view now showing, or null after close. setInnerView, pushChecked and TabMenuLayout
	 * all read it.
	 */
	private View currentView;

	private final TabMenuLayout rlayout;
	private final ChImageView titleView;
	
	private final ChOnOffButton statusBtn, equipBtn, itemBtn, skillBtn, questBtn, systemBtn;
	private final StatusUi statusUi;
	private final View statusView;
	private final EquipUi equipUi;
	private final View equipView;
	private final NewInvenUi newInvenUi;
	private final View invenView;
	private final SkillUi skillUi;
	private final View skillView;
	private final QuestUi questUi;
	private final View questView;
	private final SystemUi systemUi;
	private final View systemView;
	private final View[] tabViews;
	
	private final Activity activity;
	private final Context context;
	
	private final int ID_BTNS_LAYOUT = 60000000;
	private final int ID_STATUS = 100;
	private final int ID_EQUIP = 101;
	private final int ID_ITEM = 102;
	private final int ID_SKILL = 103;
	private final int ID_QUEST = 104;
	private final int ID_SYSTEM = 105;
	
	/**
	 * The view waiting on a confirmation; cleared by pushChecked.
	 */
	private View nextInnerView;
	
	/**
	 * Set by checkSaveStatus and cleared only by pushChecked.
	 */
	private boolean islockMenus;
	/**
	 * Id of the last tab clicked. It blocks repeat clicks and is reset to -1 by close.
	 */
	private int selectedViewId;
	
	private int selectedBtnIndex;
	/**
	 * The event layer level recorded by selectPage; onClick accepts clicks only while the current
	 * level still matches it.
	 */
	private int layerLevel;
	
	private int curMainState;
	private int heroJob;
}
