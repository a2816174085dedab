/*
 * Shows the player's quest log as two side-by-side panes: a details pane on the left and a
 * scrollable list of seven quest rows on the right. Quest data comes from
 * NdkUiEventManager.callNativeGetQuestDatas(), is stored in m_quests, and is fetched again on each
 * update and each handled click. Row 0 is always the main quest and rows 1 to 6 are sub-quests.
 * Clicking a row fills the details pane and highlights that row. The give-up button asks for
 * confirmation and then tells the native side to drop the selected quest. Clicks are handled only
 * while the current event layer level equals the one recorded by updateLayerLevel().
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import ch.android.api.ui.ChImageButton;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChTextView;
import ch.android.api.ui.ChViewGen;
import ch.android.api.ui.IChView;
import ch.android.api.util.BmpUtil;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.QuestDatas;

import com.openfeint.api.R;

public class QuestUi implements View.OnClickListener{
    /**
     * Kept far above the row ids 0 to 6 so that onClick can tell the give-up button apart from the
     * list rows.
     */
    private final int ID_GIVE_UP = 10000;
    
    private final Activity ACTIVITY;
    private final DisplayInfo DI;
    /**
     * Decoded once here and shared by every list row through getBmp, so the rows never decode
     * their own bitmaps.
     */
    private final Bitmap mainQuestUnselectBmp, mainQuestSelectBmp;
    private final Bitmap subQuestUnselectBmp, subQuestSelectBmp;
    /**
     * Taken from the main-quest selected bitmap, and every row is measured to this size whatever
     * bitmap it shows.
     */
    private final int questElementW, questElementH;
    
    private final ChLinearLayout LAYOUT;
    private final QuestContents CONTENTS_VIEW;
    private final QuestList LIST_VIEW;
    
    /**
     * Stays null until the first updateQuest() call. QuestList.update() reads it directly, so the
     * list shows only what was last fetched here.
     */
    private QuestDatas.Quest[] m_quests;
    /**
     * Row index shown in the details pane. It is sent to the native side when the player confirms
     * giving up a quest.
     */
    private int m_selectedIndex;
    
    /**
     * Snapshot of ChViewGen.getEventLayerLevel(). It stays at the int default of 0 until
     * updateLayerLevel() runs, and onClick compares against it.
     */
    private int LAYER_LEVEL;
    
    public QuestUi(Activity _activity, DisplayInfo _di){
        ACTIVITY = _activity;
        DI = _di;
        
        Resources res = ACTIVITY.getResources();
        mainQuestUnselectBmp = BitmapFactory.decodeResource(res, R.drawable.main_quest_btn);
        mainQuestSelectBmp = BitmapFactory.decodeResource(res, R.drawable.main_quest_select_btn);
        subQuestUnselectBmp = BitmapFactory.decodeResource(res, R.drawable.sub_quest_btn);
        subQuestSelectBmp = BitmapFactory.decodeResource(res, R.drawable.sub_quest_select_btn);
        questElementW = mainQuestSelectBmp.getWidth();
        questElementH = mainQuestSelectBmp.getHeight();
        
        
        // Both panes are built on the application context and not on the activity. Only the
        // confirm popup uses ACTIVITY.
        Context appContext = ACTIVITY.getApplicationContext();
        LAYOUT = new ChLinearLayout(appContext);
        LAYOUT.setOrientation(ChLinearLayout.HORIZONTAL);
        
        CONTENTS_VIEW = new QuestContents(appContext);
        LIST_VIEW = new QuestList(appContext);
        
        // Both panes are sized to the status_bg bitmap height minus 30dp. For example, at density
        // 1.5 that subtracts 45 px.
        int tmpMargin = (int)(30.0f*DI.density);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                BmpUtil.getBmpHeight(ACTIVITY.getResources(), R.drawable.status_bg)-tmpMargin);
        // Both panes use FILL_PARENT width with weight 1, so the horizontal layout splits the
        // width evenly between them.
        llp.weight = 1.0f;
        llp.setMargins((int)(5.0f*DI.density), (int)(20.0f*DI.density), (int)(5.0f*DI.density), (int)(10.0f*DI.density));
        
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                BmpUtil.getBmpHeight(ACTIVITY.getResources(), R.drawable.status_bg)-tmpMargin);
        llp1.weight = 1.0f;
        llp1.setMargins((int)(5.0f*DI.density), (int)(20.0f*DI.density), (int)(5.0f*DI.density), (int)(10.0f*DI.density));
        // The add order puts the details pane on the left and the list on the right.
        LAYOUT.addView(CONTENTS_VIEW, llp);
        LAYOUT.addView(LIST_VIEW, llp1);
    }
    
    /**
     * Maps one of the four quest button resource ids to its preloaded bitmap. Any other id falls
     * through to the selected sub-quest bitmap.
     */
    private Bitmap getBmp(int _resIdx){
        Bitmap result = null;
        switch(_resIdx){
        case R.drawable.main_quest_btn:
            result = mainQuestUnselectBmp;
            break;
        case R.drawable.main_quest_select_btn:
            result = mainQuestSelectBmp;
            break;
        case R.drawable.sub_quest_btn:
            result = subQuestUnselectBmp;
            break;
        case R.drawable.sub_quest_select_btn:
        default:
            result = subQuestSelectBmp;
            break;
        }
        return result;
    }
    
    /**
     * Reloads quests from native code and resets the view to the main quest. If the native call
     * returns no array, both panes keep their previous state.
     */
    public void updateQuest(){
        m_quests = NdkUiEventManager.callNativeGetQuestDatas().getQuests();
        if(m_quests != null){
            // Clamps the progress to the target count. With getQuestCnt 7 and getQuestCompleteCnt
            // 5, temp becomes 5.
            int temp = (m_quests[0].getQuestCnt() > m_quests[0].getQuestCompleteCnt())
                    ? m_quests[0].getQuestCompleteCnt() : m_quests[0].getQuestCnt(); 
            // The count text is shown only when the complete count is above zero. For example,
            // getQuestCnt 3 and getQuestCompleteCnt 5 give "3 / 5", while a complete count of 0
            // gives "".
            CONTENTS_VIEW.setQuest(true, 
                    m_quests[0].getHiddenType()==1, 
                    m_quests[0].getName(), 
                    m_quests[0].getExplain(), 
                    m_quests[0].getClientName(),
                    (m_quests[0].getQuestCompleteCnt() > 0)
                        ? new StringBuilder(String.valueOf(temp)).append(" / ").append(m_quests[0].getQuestCompleteCnt()).toString()
                        : "" ,
                    m_quests[0].getChkHidden() == 1);
            
            // The list is refreshed before selecting, because update() calls unselect() on every
            // visible row and would otherwise clear the highlight.
            LIST_VIEW.update();
            LIST_VIEW.select(0);
            m_selectedIndex = 0;
        }
    }
    /**
     * Call this when the quest view becomes the active layer, or clicks on it will be ignored.
     */
    public void updateLayerLevel(){
        LAYER_LEVEL = ChViewGen.getEventLayerLevel();
    }
    public View getView(){
        return LAYOUT;
    }
    
    /**
     * Row clicks arrive with ids 0 to 6 and the give-up button with ID_GIVE_UP. Clicks from any
     * other layer level are dropped.
     */
    @Override
    public void onClick(View v) {
        if(LAYER_LEVEL == ChViewGen.getEventLayerLevel()){
            final int id = v.getId();
            switch(id){
            // Main-quest row: the data is fetched again so the pane shows the current progress,
            // and the title is styled as a main quest.
            case 0:
                m_quests = NdkUiEventManager.callNativeGetQuestDatas().getQuests();
                int temp = (m_quests[id].getQuestCnt() > m_quests[id].getQuestCompleteCnt())
                        ? m_quests[id].getQuestCompleteCnt() : m_quests[id].getQuestCnt(); 
                CONTENTS_VIEW.setQuest(true, 
                        m_quests[0].getHiddenType()==1, 
                        m_quests[id].getName(), 
                        m_quests[id].getExplain(), 
                        m_quests[id].getClientName(),
                        (m_quests[id].getQuestCompleteCnt() > 0)
                            ? new StringBuilder(String.valueOf(temp)).append(" / ").append(m_quests[id].getQuestCompleteCnt()).toString()
                            : "" ,
                        m_quests[0].getChkHidden() == 1);
                LIST_VIEW.select(0);
                m_selectedIndex = 0;
                break;
            // Sub-quest rows: the view id equals the index into m_quests, so id picks both the
            // data and the row to highlight.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                m_quests = NdkUiEventManager.callNativeGetQuestDatas().getQuests();
                temp = (m_quests[id].getQuestCnt() > m_quests[id].getQuestCompleteCnt())
                        ? m_quests[id].getQuestCompleteCnt() : m_quests[id].getQuestCnt();
                CONTENTS_VIEW.setQuest(false, 
                        m_quests[id].getHiddenType()==1, 
                        m_quests[id].getName(), 
                        m_quests[id].getExplain(), 
                        m_quests[id].getClientName(),
                        (m_quests[id].getQuestCompleteCnt() > 0)
                            ? new StringBuilder(String.valueOf(temp)).append(" / ").append(m_quests[id].getQuestCompleteCnt()).toString()
                            : "" ,
                        m_quests[id].getChkHidden() == 1);
                LIST_VIEW.select(id);
                m_selectedIndex = id;
                break;
            // The popup's listener runs later, on the player's answer, so nothing changes until
            // then.
            case ID_GIVE_UP:
                ChViewGen.popUpConfirmYesNoView(ACTIVITY, R.string.confirm_giveup_quest, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        switch(v.getId()){
                        case 10050: // confirm
                            ChViewGen.closePopUpView();
                            // The inner listener reads the field when the player confirms, so it
                            // uses whichever row was selected at that moment.
                            NdkUiEventManager.callNativeQuestGiveUp(m_selectedIndex);
                            m_quests = NdkUiEventManager.callNativeGetQuestDatas().getQuests();
                            // The list is refreshed after giving up because the native quest array
                            // changed, and then the view falls back to the main quest.
                            LIST_VIEW.update();
                            int temp = (m_quests[0].getQuestCnt() > m_quests[0].getQuestCompleteCnt())
                                    ? m_quests[0].getQuestCompleteCnt() : m_quests[0].getQuestCnt(); 
                            CONTENTS_VIEW.setQuest(true, 
                                    m_quests[0].getHiddenType()==1, 
                                    m_quests[0].getName(), 
                                    m_quests[0].getExplain(), 
                                    m_quests[0].getClientName(),
                                    (m_quests[0].getQuestCompleteCnt() > 0)
                                        ? new StringBuilder(String.valueOf(temp)).append(" / ").append(m_quests[0].getQuestCompleteCnt()).toString()
                                        : "" ,
                                    m_quests[0].getChkHidden() == 1);
                            LIST_VIEW.select(0);
                            break;
                        case 10051: // cancel
                            ChViewGen.closePopUpView();
                            break;
                        }
                    }
                });
                break;
            }
            // select() and unselect() only swap the bitmap without invalidating, so a redraw is
            // requested after every handled click.
            LIST_VIEW.invalidate();
        }
    }
    
    /**
     * Vertical list of seven fixed rows. A row is hidden or shown depending on the quest data, and
     * rows are never added or removed.
     */
    private class QuestList extends ScrollView{
        private final ChLinearLayout LAYOUT;
        
        private QuestElement[] m_elements;
        
        public QuestList(Context context) {
            super(context);
            LAYOUT = new ChLinearLayout(context);
            LAYOUT.setOrientation(ChLinearLayout.VERTICAL);
            
            // Seven rows: index 0 uses the main-quest bitmaps and indices 1 to 6 use the sub-quest
            // bitmaps.
            m_elements = new QuestElement[7];
            for(int i = 0; i < m_elements.length; i++){
                if(i == 0)
                    m_elements[i] = new QuestElement(context, R.drawable.main_quest_btn, R.drawable.main_quest_select_btn, "");
                else
                    m_elements[i] = new QuestElement(context, R.drawable.sub_quest_btn, R.drawable.sub_quest_select_btn, "");
                // The row id equals its index, and QuestUi.onClick relies on this to index
                // m_quests.
                m_elements[i].setId(i);
                m_elements[i].setOnClickListener(QuestUi.this);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins((int)(5.0f*DI.density), (int)(4.0f*DI.density), (int)(5.0f*DI.density), (int)(4.0f*DI.density));
                LAYOUT.addView(m_elements[i], llp);
            }
            // This runs while QuestUi is still being built, when m_quests is still null, so every
            // row starts invisible.
            update();
            addView(LAYOUT);
        }
        public void update(){
            if(m_quests != null){
                for(int i = 0; i < m_elements.length; i++){
                    
                    // A row is shown only if the array reaches that index, the entry is non-null
                    // and its hidden type is 0. All other rows stay INVISIBLE, so they still take
                    // up their slot in the layout.
                    if(i<m_quests.length && m_quests[i] != null && m_quests[i].getHiddenType() == 0){
                        m_elements[i].update(m_quests[i].getName());
                        m_elements[i].setVisibility(View.VISIBLE);
                    }else
                        m_elements[i].setVisibility(View.INVISIBLE);
                }
                    
            }else{
                for(View v : m_elements)
                    v.setVisibility(View.INVISIBLE);
            }
        }
        /**
         * Highlights exactly one row and unhighlights the rest. An index outside 0 to 6
         * unhighlights every row.
         */
        public void select(int _index){
            for(int i = 0; i < m_elements.length; i++){
                if(m_elements[i] != null){
                    if(_index == i)
                        m_elements[i].select();
                    else
                        m_elements[i].unselect(); 
                }
            }
        }
        /**
         * A single list row: it draws its current background bitmap and the quest name on top, at
         * a fixed size.
         */
        private class QuestElement extends ImageView implements IChView{
            /**
             * Text position in density-scaled pixels. The y value is the text baseline used by
             * drawText.
             */
            private final int NAME_X = (int)(70.0f*DI.density);
            private final int NAME_Y = (int)(20.0f*DI.density);
            private final Paint TXT_PAINT = TextPaints.getDefault();
            
            private final int UNSELECT_RES_ID;
            private final int SELECT_RES_ID;
            
            private String NAME;
            
            private Bitmap curBmp;
            public QuestElement(Context context, int _bgUpResId, int _bgDownResId, String _name) {
                super(context);
                UNSELECT_RES_ID = _bgUpResId;
                SELECT_RES_ID = _bgDownResId;
                // Every row starts with its unselected bitmap.
                curBmp = getBmp(UNSELECT_RES_ID);
                
                NAME = _name;
            }
            /**
             * Changing the name also clears the highlight, so callers must call select() again
             * after update().
             */
            public void update(String name){
                NAME = name;   
                unselect();
            }
            @Override
            protected void onMeasure(int widthMeasureSpec,
                    int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // The measure specs from the parent are overridden so each row is exactly the
                // main-quest bitmap size.
                setMeasuredDimension(questElementW, questElementH);
            }
            public void select(){
                curBmp = getBmp(SELECT_RES_ID);
            }
            public void unselect(){
                curBmp = getBmp(UNSELECT_RES_ID);
            }
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The bitmap is drawn first so the name is drawn on top of it.
                canvas.drawBitmap(curBmp, 0, 0, null);
                canvas.drawText(NAME, NAME_X, NAME_Y, TXT_PAINT);
            }
            @Override
            public void releaseRsources() {
            }
            
        }
    }
    /**
     * Details pane: a title on top, scrollable quest text below it, and the give-up button in the
     * bottom-right corner.
     */
    private class QuestContents extends ChRelativeLayout{
        private final int ID_TITLE = 1004;
        private final ChTextView TITLE;
        private ChTextView CONTENTS;
        
        private final ChImageButton GIVE_UP_BTN;
        public QuestContents(Context context) {
            super(context);
            TITLE = new ChTextView(context);
            TITLE.setGravity(Gravity.CENTER);
            // The id is needed so the text scroll view can be placed below the title with the
            // BELOW rule.
            TITLE.setId(ID_TITLE);
            
            CONTENTS = new ChTextView(context);
            CONTENTS.setPadding((int)(7.0f*DI.density),
                    (int)(12.0f*DI.density), 
                    (int)(7.0f*DI.density), 
                    (int)(7.0f*DI.density));
            
            GIVE_UP_BTN = new GiveUpBtn(context, R.drawable.giveupup_btn, R.drawable.giveupdown_btn);
            GIVE_UP_BTN.setId(ID_GIVE_UP);
            // Starts hidden. setQuest shows it only for sub-quests.
            GIVE_UP_BTN.setVisibility(View.INVISIBLE);
            GIVE_UP_BTN.setOnClickListener(QuestUi.this);
            
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, (int)(5.0f*DI.density), (int)(5.0f*DI.density), 0);
            llp.addRule(RelativeLayout.ALIGN_TOP);
            addView(TITLE, llp);
            
            // The quest text sits in its own scroll view so long descriptions scroll inside the
            // pane.
            ScrollView contentScrollView = new ScrollView(context); 
            contentScrollView.setBackgroundResource(R.drawable.quest_txt_bg);
            contentScrollView.addView(CONTENTS);
            RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            llp2.setMargins(0, (int)(5.0f*DI.density), 0, 0);
            llp2.addRule(RelativeLayout.BELOW, ID_TITLE);
            addView(contentScrollView, llp2);
            
            RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            llp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            llp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(GIVE_UP_BTN, llp3);
        }

        /**
         * Fills the pane for one quest. A hidden quest clears both texts but still gets the title
         * background and button state for its type.
         */
        @SuppressWarnings("deprecation")
        public void setQuest(boolean _isMainQuest, boolean _isHidden, String _title, String _contents, String _clientName,
                String _cntStr, boolean chkHidden){
            if(_isHidden){
                TITLE.setText("");
                CONTENTS.setText("");
            }else{
            
                TITLE.setText(_title);
                if(_isMainQuest){
                    if(chkHidden)
                    	CONTENTS.setText("");                    	
                    else
                    	CONTENTS.setText(Html.fromHtml(new StringBuilder(
                            _cntStr == null ? "" : new StringBuilder(_cntStr).append("<br />").toString()
                            ).append(_contents).toString()));
                }
                else{
                    // Sub-quests show the client name in a coloured font line, then the count
                    // string, then the description, with each part on its own line.
                    CONTENTS.setText(Html.fromHtml("<font color='#ffee00'>"+_clientName+"</font><br />" +
                            _cntStr+"<br />" +
                            _contents));
                }
            }
            // The title background follows the quest type, and giving up is offered only for
            // sub-quests.
            if(_isMainQuest){
                TITLE.setBackgroundResource(R.drawable.main_quest_title);
                GIVE_UP_BTN.setVisibility(View.INVISIBLE);
            }else{
                TITLE.setBackgroundResource(R.drawable.sub_quest_title);
                GIVE_UP_BTN.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Image button whose measured size is the bitmap size of its up drawable.
         */
        private class GiveUpBtn extends ChImageButton{
            public GiveUpBtn(Context context, int _upDrawable, int _downDrawable) {
                super(context, _upDrawable, _downDrawable);
            }
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Uses the inherited f_upDrawable, so the button ignores the size the parent
                // offers.
                super.setMeasuredDimension(BmpUtil.getBmpWidth(getResources(), f_upDrawable), 
                        BmpUtil.getBmpHeight(getResources(), f_upDrawable));
            }
            
        }
    }
}
