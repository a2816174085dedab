/*
 * Abstract game menu drawn on a fixed-size background bitmap, with six tab buttons along the
 * bottom, a title image top-left, a back button top-right and an inner area whose content comes
 * from the subclass hooks onClickStatus through onClickSystem. A tab click sets the title
 * resource, asks its hook for a view and swaps it in through setInnerView. When the current inner
 * view implements ICheckConfrm and its checkConfirm returns true, the swap is deferred: the
 * requested view is parked in m_nextInnerView and the menus are locked until pushChecked completes
 * it. Clicks are ignored while locked, on the already selected tab, or at a different event layer
 * level than at construction.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChBackButton;
import ch.android.api.ui.ChLinearLayout;
import ch.android.api.ui.ChOnOffButton;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChViewGen;
import ch.android.api.ui.ICheckConfirmObject;
import ch.android.api.ui.ICheckConfrm;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.NativeHeapChecker;

import com.openfeint.api.R;

public abstract class TabMenu extends ChLinearLayout implements View.OnClickListener, ICheckConfirmObject {
    
    /**
     * Id for the horizontal row of tab buttons; the tab buttons themselves use ids 0 to 5 and the
     * back button 10040, which onClick switches on.
     */
    private final int BTNS_LAYOUT_ID = 60000000;
    
    /**
     * 画面情報
     */
    private final DisplayInfo f_di;
    
    /**
     * メインの画像
     */
    private final Bitmap f_bgBmp;
    
    /**
     * Index of the highlighted tab button, -1 until the constructor first calls selectBtn; onClick
     * compares it with the clicked id to tell whether a switch happened.
     */
    private int m_selectedBtnIndex;
    
    private final ChRelativeLayout f_layout;
    private final ImageView f_titleView;
    /**
     * Title image for the next inner view; it is set before each swap, applied by changeInnerView
     * and skipped while 0.
     */
    private int m_titleImgResId;
    
    /**
     * 内部のレイアウト
     */
    private final ChLinearLayout f_innerLayout;
    
    /**
     * Tab buttons in id order 0 to 5; selectBtn indexes them in the same order.
     */
    private final ChOnOffButton f_statusBtn;
    private final ChOnOffButton f_equipBtn;
    private final ChOnOffButton f_itemBtn;
    private final ChOnOffButton f_skillBtn;
    private final ChOnOffButton f_questBtn;
    private final ChOnOffButton f_systemBtn;
    
    /**
     * 内部のビュー.
     */
    private View m_innerView;
    
    /**
     * ボタンが押された時に、状態を保存するかどうかをチェックしている時に格納する
     */
    private View m_nextInnerView;
    
    /**
     * メニューを更新のロックを有効するかどうかの判定
     */
    private boolean m_islockMenus;
    
    /**
     * 現在選択されているビューのID
     */
    private int m_selectedViewId;
    
    
    /**
     * Event layer level in effect at construction; onClick drops clicks at any other level.
     */
    private final int layerLevel;
    
    public TabMenu(Activity _activity, DisplayInfo _di) {
        super(_activity.getApplicationContext());
        this.f_di = _di;
        
        // 画像の読み込み
        this.f_bgBmp = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.gamemenu_bg);
        
        // 背景画像をセット
        super.setBackgroundDrawable(new BitmapDrawable(this.f_bgBmp));
        
        // プロパティ設定
        this.m_selectedBtnIndex = -1;
        
        // 相対レイアウトの作成
        this.f_layout = ChViewGen.createRelativeLayout(_activity, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // タイトル用Viewの作成
        this.f_titleView = ChViewGen.createImageView(_activity, 0);
        
        // タイトルのラベルの設置
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);    // 左端に設置
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);    // 上に設置
        // Preset so the first changeInnerView call below shows the status title, since f_titleView
        // starts with resource 0.
        this.m_titleImgResId = R.drawable.status_txt;
        
        // 閉じるボタンの作成
        RelativeLayout.LayoutParams closeBtnLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);    // 右端に設置
        closeBtnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);    // 上に設置
        final ChBackButton backBtn = new ChBackButton(_activity.getApplicationContext());
        // 10040 is the case in onClick that handles closing, so it must not clash with the tab ids
        // 0 to 5.
        backBtn.setId(10040);
        backBtn.setOnClickListener(this);
        
        // 内部のレイアウトの作成
        this.f_innerLayout = ChViewGen.createLinearLayout(_activity, LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, LinearLayout.VERTICAL);
        f_innerLayout.setId(12345);
        f_innerLayout.setPadding(0, 0, 0, 0);
        f_innerLayout.setBackgroundResource(R.drawable.status_bg);
        RelativeLayout.LayoutParams innerLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The inner area is anchored bottom center with a 27 dp bottom margin, e.g. (int) 40.5 =
        // 40 px at density 1.5.
        innerLayoutLp.setMargins(0, 0, 0, (int)(27.0f * this.f_di.density));
        innerLayoutLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        innerLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        // ステータスボタンの作成
        this.f_statusBtn = new ChOnOffButton(_activity, R.drawable.status_unselected_btn, R.drawable.status_selected_btn);
        this.f_equipBtn = new ChOnOffButton(_activity, R.drawable.equip_unselected_btn, R.drawable.equip_selected_btn);
        this.f_itemBtn = new ChOnOffButton(_activity, R.drawable.item_unselected_btn, R.drawable.item_selected_btn);
        this.f_skillBtn = new ChOnOffButton(_activity, R.drawable.skill_unselected_btn, R.drawable.skill_selected_btn);
        this.f_questBtn = new ChOnOffButton(_activity, R.drawable.quest_unselected_btn, R.drawable.quest_selected_btn);
        this.f_systemBtn = new ChOnOffButton(_activity, R.drawable.system_unselected_btn, R.drawable.system_selected_btn);
        View[] btns = new View[]{
            this.f_statusBtn, this.f_equipBtn, this.f_itemBtn,
            this.f_skillBtn, this.f_questBtn, this.f_systemBtn};
        // ステータスボタン、装備ボタン、道具ボタン、技ボタン、クエストボタン、システムボタンをセットする
        for (int i = 0; i < btns.length; ++i) {
            // The array index becomes the view id, so ids 0 to 5 match both the switch cases in
            // onClick and the selectBtn indexes.
            btns[i].setId(i);
            btns[i].setOnClickListener(this);
        }
        
        // ボタンの設置
        ChLinearLayout btnsLayout = ChViewGen.createLinearLayout(_activity, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LinearLayout.HORIZONTAL);
        btnsLayout.setId(BTNS_LAYOUT_ID);
        btnsLayout.addView(f_statusBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btnsLayout.addView(f_equipBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btnsLayout.addView(f_itemBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btnsLayout.addView(f_skillBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btnsLayout.addView(f_questBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btnsLayout.addView(f_systemBtn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        
        // フラグの初期化
        this.m_islockMenus = false;
        
        // 選択したViewのID
        this.m_selectedViewId = 0;
        // ステータスボタンを選択状態にする
        this.selectBtn(this.m_selectedViewId);
        // m_innerView is still null, so setInnerView skips the confirm check and installs the
        // status view directly. onClickStatus is a subclass override called from this constructor,
        // before any subclass constructor body runs, so it cannot rely on fields that body
        // assigns.
        this.setInnerView(this.onClickStatus());
        
        
        // 全体のレイアウトを作成
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.f_layout.addView(this.f_titleView, lp);
        this.f_layout.addView(this.f_innerLayout, innerLayoutLp);
        this.f_layout.addView(backBtn, closeBtnLp);
        this.f_layout.addView(btnsLayout, lp1);
        // The root is given exactly the bitmap's pixel size, matching onMeasure.
        super.addView(this.f_layout, new LinearLayout.LayoutParams(this.f_bgBmp.getWidth(), this.f_bgBmp.getHeight()));
        
        Handler handler = new Handler();
        // Starting the back button animation is posted to the constructing thread's looper, so it
        // runs after construction returns rather than inside it.
        handler.post(new Runnable(){
            @Override
            public void run() {
                backBtn.startAnimation();
            }
        });
        
        this.layerLevel = ChViewGen.getEventLayerLevel();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent measured with the background bitmap's size, so this menu's
        // size does not follow the measure specs.
        setMeasuredDimension(this.f_bgBmp.getWidth(), this.f_bgBmp.getHeight());
    }
    
    public boolean getIsLockMenus() {
        return this.m_islockMenus;
    }
    
    public void setIsLockMenus(boolean _isLockMenus) {
        this.m_islockMenus = _isLockMenus;
    }
    
    public int getFixedWidth() {
        return this.f_bgBmp.getWidth();
    }
    
    public int getFixedHeight() {
        return this.f_bgBmp.getHeight();
    }
    
    /**
     * Recycles the background bitmap after the parent's release, skipping it when it is already
     * recycled.
     */
    @Override
    public void releaseRsources() {
        super.releaseRsources();
        
        // 背景画像の解放
        if (!this.f_bgBmp.isRecycled()) {
            this.f_bgBmp.recycle();
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        // The lock check comes first, so no click, the back button included, acts while a confirm
        // is pending.
        if (this.m_islockMenus) {
            return;
        }
        
        // 選択されたIDが直前に選択されたIDと同じである場合, 何もしない
        if (this.m_selectedViewId == id) {
            return;
        }
        
        
        final int layerLevel = ChViewGen.getEventLayerLevel();
        if (layerLevel != this.layerLevel) {
            return;
        }
        
        // クリックされたボタンのIDによって処理を決定
        switch (id) {
        // ステータスボタン
        case 0:
            // The title is set before setInnerView because a successful swap applies
            // m_titleImgResId inside changeInnerView; selectBtn runs only when the swap happened
            // now, not when it was deferred.
            this.m_titleImgResId = R.drawable.status_txt;
            if (this.setInnerView(this.onClickStatus())) {
                this.selectBtn(0);
            }
            break;
            
            // 装備ボタン
        case 1:
            this.m_titleImgResId = R.drawable.equipment_txt;
            if (this.setInnerView(this.onClickEquip())) {
                this.selectBtn(1);
            }
            break;
            
            // 道具ボタン
        case 2:
            this.m_titleImgResId = R.drawable.inventory_txt;
            if (this.setInnerView(this.onClickItem())) {
                this.selectBtn(2);
            }
            break;
            
            // 技ボタン
        case 3:
            this.m_titleImgResId = R.drawable.skill_txt;
            if (this.setInnerView(this.onClickSkill())) {
                this.selectBtn(3);
            }
            break;
            
            // クエストボタン
        case 4:
            this.m_titleImgResId = R.drawable.quest_txt;
            if (this.setInnerView(this.onClickQuest())) {
                this.selectBtn(4);
            }
            break;
            
            // システムボタン
        case 5:
            this.m_titleImgResId = R.drawable.system_txt;
            if (this.setInnerView(this.onClickSystem())) {
                this.selectBtn(5);
            }
            break;
            
            // 閉じるボタン
        case 10040:
            // With the status tab (id 0) selected, closing first runs checkSaveStatus(null); if
            // that defers, the parked view is null and pushChecked later calls onClickBackButton.
            // With any other tab the back hook runs at once.
            if (this.m_selectedViewId == 0) {
                if (!this.checkSaveStatus(null)) {
                    this.onClickBackButton();
                }
            } else {
                this.onClickBackButton();
            }
 
            
            break;
        }
        // Stored when the switch happened or was deferred, but not for the close button or a
        // refused switch. pushChecked() reads it as the target tab.
        if (id != 10040 && (this.m_selectedBtnIndex == id || this.m_islockMenus)) {
            this.m_selectedViewId = id;
        }
        
        // デバッグ
        NativeHeapChecker.log();
    }
    
    protected int getSelectedViewId() {
        return this.m_selectedViewId;
    }
    
    /**
     * Moves the highlight: it unselects the previous button, or button 0 while none was selected
     * yet (-1), then selects _index. A repeat of the current index does nothing, and _index must
     * be 0 to 5 for the array access.
     */
    private void selectBtn(int _index) {
        final ChOnOffButton[] BTNS = {
                this.f_statusBtn,        // ステータスボタン
                this.f_equipBtn,        // 装備ボタン
                this.f_itemBtn,            // 道具ボタン
                this.f_skillBtn,        // 技ボタン
                this.f_questBtn,        // クエストボタン
                this.f_systemBtn        // システムボタン
        };
        
        if (this.m_selectedBtnIndex == _index) {
            return;
        }
        
        BTNS[(this.m_selectedBtnIndex > -1)? this.m_selectedBtnIndex: 0].setToUnSelect();
        this.m_selectedBtnIndex = _index;
        BTNS[this.m_selectedBtnIndex].setToSelect();
    }
    
    /**
     * 内部のビューを変更します.<br>
     * nullや同じビューが渡された場合、またはチェックによって変更が保留された場合はfalseを<br>
     * それ以外の場合は、trueを返します
     * @param _view 変更するView
     * @return ビューの変更に成功した場合はtrue, 失敗した場合はfalse.
     */
    private boolean setInnerView(View _view) {
        boolean ret = false;
        // The && chain short-circuits, so checkSaveStatus runs only for a non-null, different view
        // and only when the current view implements ICheckConfrm; a true result there means the
        // swap was deferred, and this returns false.
        if (_view != null && this.m_innerView != _view && !(this.m_innerView instanceof ICheckConfrm && this.checkSaveStatus(_view))) {
            this.changeInnerView(_view);
            // Clears any view parked by an earlier deferral, since a swap has now happened
            // directly.
            this.m_nextInnerView = null;
            ret = true;
        }
        return ret;
    }
    
    /**
     * Casts m_innerView to ICheckConfrm, so the current inner view must implement it. When
     * checkConfirm returns true, _view (null for a close) is parked and the menus are locked until
     * pushChecked.
     */
    private boolean checkSaveStatus(View _view) {
        boolean ret = false;
        if (((ICheckConfrm) this.m_innerView).checkConfirm()) {
            this.m_nextInnerView = _view;
            
            // hackだけど、ロックを有効にするためにhackしている
            this.m_islockMenus = true;
            ret = true;
        }
        return ret;
    }
    
    
    
    @Override
    public void pushChecked() {
        // A null parked view means the deferral came from the back button, so confirming closes
        // through onClickBackButton; otherwise the tab that onClick stored in m_selectedViewId is
        // highlighted and the parked view installed. The lock is released in both cases.
        if (this.m_nextInnerView == null) {
            this.onClickBackButton();
        } else {
            this.selectBtn(this.m_selectedViewId);
            this.changeInnerView();
        }
        this.m_islockMenus = false;
    }
    
    /**
     * Installs the parked view, if any, and clears it; it does nothing when no swap is pending.
     */
    public void changeInnerView() {
        if (this.m_nextInnerView != null) {
            this.changeInnerView(this.m_nextInnerView);
            this.m_nextInnerView = null;
        }
    }
    
    private void changeInnerView(View _view) {
        // 内部のビューを削除
        if (this.m_innerView != null) {
            // The old view is removed before the new one is inserted, so the inner layout holds
            // one inner view at a time.
            this.f_innerLayout.removeView(this.m_innerView);
        }
        
        // 内部のビューを変更
        this.m_innerView = _view;
        this.m_innerView.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, 0, 0, 0);
        // Inserted at position 0 so it sits ahead of any other children of the inner layout.
        this.f_innerLayout.addView(this.m_innerView, 0, lp);
        
        // タイトル画像のセット
        if (this.m_titleImgResId != 0) {
            // A title resource of 0 leaves the current title image unchanged.
            this.f_titleView.setImageResource(this.m_titleImgResId);
        }
    }
    
    protected View getInnerView() {
        return this.m_innerView;
    }
    
    
    /**
     * Subclass hooks: onClickBackButton runs for the back button and after a confirmed close, and
     * each onClick tab hook returns the view for its tab; returning null or the current view
     * leaves the tab unchanged.
     */
    abstract void onClickBackButton();
    
    abstract View onClickStatus();
    
    abstract View onClickEquip();
    
    abstract View onClickItem();
    
    abstract View onClickSkill();
    
    abstract View onClickQuest();
    
    abstract View onClickSystem();
}
