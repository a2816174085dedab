/*
 * Builds the app's custom views and manages popups as one process-wide stack. Every popUp variant
 * wraps the given view in a ChRelativeLayout, either centered or at a top margin, adds that
 * wrapper to the activity with addContentView, and pushes the wrapper onto s_popUpViews. The close
 * methods pop or remove wrappers, detach them from their parent, and call releaseRsources on those
 * that implement IChView. The stack is static and unsynchronized, so it is shared by every
 * activity that uses these methods.
 */
package ch.android.api.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.data.Inven.Item;

import com.openfeint.api.R;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class ChViewGen {
	/**
	 * Holds popup wrappers in the order they were opened, with the most recent on top.
	 */
	private static Stack<View> s_popUpViews = new Stack<View>();
	
	/**
	 * The number of open popups, or 0 when none are open.
	 */
	public static int getEventLayerLevel(){
		return s_popUpViews.size();
	}

	public static ChLinearLayout createLinearLayout(Activity _activity, int _wArg, int _hArg, int _orientation){
		// Every factory builds its view with the application context rather than the activity
		// itself.
		ChLinearLayout ll = new ChLinearLayout(_activity.getApplicationContext());
		ll.setLayoutParams(new LayoutParams(_wArg, _hArg));
		ll.setOrientation(_orientation);
		return ll;
	}

	public static ChRelativeLayout createRelativeLayout(Activity _activity, int _wArg, int _hArg){
		ChRelativeLayout rl = new ChRelativeLayout(_activity.getApplicationContext());
		rl.setLayoutParams(new LayoutParams(_wArg, _hArg));
		return rl;
	}
	
	public static ChImageButton createImageButton(Activity _activity
			, int _id, int _up, int _down, OnClickListener _ocl)
	{
		ChImageButton cb = new ChImageButton(_activity.getApplicationContext(), _up, _down);
		cb.setId(_id);
		// A null listener leaves the button without a click listener.
		if (_ocl != null) cb.setOnClickListener(_ocl);
		return cb;
	}
	
	public static ChOnOffButton createOnOffButton(Activity _activity
			, int _id, int _up, int _down, OnClickListener _ocl)
	{
		ChOnOffButton oob = new ChOnOffButton(_activity.getApplicationContext(), _up, _down);
		oob.setId(_id);
		if (_ocl != null) oob.setOnClickListener(_ocl);
		return oob;
	}
	
	public static ChImageView createImageView(Activity _activity, int _imgId){
		ChImageView iv = new ChImageView(_activity.getApplicationContext());
		// An id of 0 leaves the view without an image.
		if (_imgId != 0) iv.setImageResource(_imgId);
		return iv;
	}
	
	public static ChImageTextView createImageTextView(Activity _activity, int _imgId, String _string){
		ChImageTextView itv = new ChImageTextView(_activity.getApplicationContext(), _imgId, _string);
		return itv;
	}
	
	/**
	 * Like every popUp-based method, this returns the wrapper on the stack, which is the value
	 * closePopUpView(View) can match.
	 */
	public static View popUpConfirmYesNoView(Activity _activity, int _txtId, OnClickListener _ocl){
		ChPopUpYesNoView ynv = new ChPopUpYesNoView(_activity.getApplicationContext()
				, R.drawable.popup_ok_big);
		ynv.setText(_txtId);
		ynv.setOnClickListener(_ocl);
		return popUp(_activity, ynv);
	}
	
	public static View popUpConfirmYesNoView(Activity _activity, CharSequence _txt, OnClickListener _ocl){
		ChPopUpYesNoView ynv = new ChPopUpYesNoView(_activity.getApplicationContext()
				, R.drawable.popup_ok_big);
		ynv.setText(_txt);
		ynv.setOnClickListener(_ocl);
		return popUp(_activity, ynv);
	}
	
	public static View popUpOkView(Activity _activity, int _txtResId, OnClickListener _ocl){
		ChPopUpOKView ov = new ChPopUpOKView(_activity.getApplicationContext()
				, R.drawable.popup_ok_big);
		ov.setText(_txtResId);
		ov.setOnClickListener(_ocl);
		return popUp(_activity, ov);
	}
	
	public static View popUpOkView(Activity _activity, String _txt, OnClickListener _ocl){
		ChPopUpOKView ov = new ChPopUpOKView(_activity.getApplicationContext()
				, R.drawable.popup_ok_big);
		ov.setText(_txt);
		ov.setOnClickListener(_ocl);
		return popUp(_activity, ov);
	}
	
	public static View popUpOkView(Activity _activity, String _txt, OnClickListener _ocl, int bgResId){
		ChPopUpOKView ov = new ChPopUpOKView(_activity.getApplicationContext()
				, bgResId);
		// Only this variant also attaches the listener to the popup's text.
		ov.setTextOnClickListener(_ocl);
		ov.setText(_txt);
		ov.setOnClickListener(_ocl);
		return popUp(_activity, ov);
	}
	
	public static View popUpOkView(Activity _activity, String _txt){
		ChPopUpOKView ov = new ChPopUpOKView(_activity.getApplicationContext()
				, R.drawable.popup_ok_big);
		ov.setText(_txt);
		// The default listener closes whatever popup is on top, which is this one only if nothing
		// was opened after it.
		ov.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					ChViewGen.closePopUpView();
				}
			}
		);
		return popUp(_activity, ov);
	}
	
	public static View popUpOkView(Activity _activity, int txtId){
		ChPopUpOKView ov = new ChPopUpOKView(_activity.getApplicationContext()
				, R.drawable.popup_ok_big);
		ov.setText(txtId);
		ov.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					ChViewGen.closePopUpView();
				}
			}
		);
		return popUp(_activity, ov);
	}
	
	public static View popUpItemInfoView(Activity _activity, Item _item, DisplayInfo _di, OnClickListener _ocl){
		ChPopUpItemInfoView iiv = new ChPopUpItemInfoView(_activity.getApplicationContext()
				, _item, _di, false);
		iiv.setOnClickListener(_ocl);
		return popUp(_activity, iiv);
	}
	
	public static View popUpItemInfoView(Activity _activity, Item _item, DisplayInfo _di, OnClickListener _ocl, boolean isOnlyView){
		ChPopUpItemInfoView iiv = new ChPopUpItemInfoView(_activity.getApplicationContext()
				, _item, _di, isOnlyView);
		iiv.setOnClickListener(_ocl);
		return popUp(_activity, iiv);
	}
	
	public static View popUpQuickSlotsView(Activity _activity, DisplayInfo _di, int _type, int _num){
		ChPopUpQuickSlot quickSlot = new ChPopUpQuickSlot(_activity.getApplicationContext(), _di, 
				R.drawable.quick_pop_bg, _type, _num);
		return popUp(_activity, quickSlot);
	}
	
	public static View popUpStoreView(Activity _activity, DisplayInfo _di, OnClickListener _ocl){
		ChPopUpStoreView sv = new ChPopUpStoreView(_activity.getApplicationContext()
				, R.drawable.popup_store_bg);
		sv.setOnClickListener(_ocl);
		return popUp(_activity, sv);
	}
	
	public static ChPopUpTradeItemView popUpTradeItemView(Activity _activity, DisplayInfo _di
			, int _money, boolean _isBuy, Item _item, Item[] _invenItems, OnClickListener _ocl)
	{
		// true maps to type 10 and false to 11; the int overload below passes its type through
		// unchanged.
		ChPopUpTradeItemView tiv = new ChPopUpTradeItemView(_activity.getApplicationContext()
				, _di, _money, _isBuy ? 10 : 11
				, _item, _invenItems, R.drawable.popup_ok_big);
		tiv.setOnClickListener(_ocl);
		// Returns the inner trade view, not the pushed wrapper, so passing this value to
		// closePopUpView(View) finds nothing to remove.
		popUp(_activity, tiv);
		return tiv;
	}
	
	public static ChPopUpTradeItemView popUpTradeItemView(Activity _activity, DisplayInfo _di
			, int _money, int _type, Item _item, Item[] _invenItems, OnClickListener _ocl)
	{
		ChPopUpTradeItemView tiv = new ChPopUpTradeItemView(_activity.getApplicationContext()
				, _di, _money, _type, _item, _invenItems, R.drawable.popup_ok_big);
		tiv.setOnClickListener(_ocl);
		popUp(_activity, tiv);
		return tiv;
	}
	
	public static ChPopUpTradeItemView popUpWareHouseView(Activity _activity, DisplayInfo _di
			, int _money, int _type, Item _item, Item[] _invenItems, OnClickListener _ocl)
	{
		ChPopUpTradeItemView tiv = new ChPopUpTradeItemView(_activity.getApplicationContext()
				, _di, _money, _type, _item, _invenItems, R.drawable.popup_ok_big);
		// Unlike popUpTradeItemView, a null listener is skipped here.
		if (_ocl != null) tiv.setOnClickListener(_ocl);
		popUp(_activity, tiv);
		return tiv;
	}

	public static View popUpAlarmView(Activity _activity, DisplayInfo _di
			, int _titleResId, int _color, String _title, String _txt)
	{
		// Passes true where popUpAlarmViewWithoutOK passes false; that flag is the only difference
		// between the two.
		ChPopUpAlarmView av = new ChPopUpAlarmView(_activity.getApplicationContext()
				, _di, _titleResId, _color, _title, _txt, true);
		return popUp(_activity, av);
	}

	public static View popUpAlarmViewWithoutOK(Activity _activity, DisplayInfo _di
			, int _titleResId, int _color, String _title, String _txt)
	{
		ChPopUpAlarmView av = new ChPopUpAlarmView(_activity.getApplicationContext()
				, _di, _titleResId, _color, _title, _txt, false);
		return popUp(_activity, av);
	}
	
	public static View popUpGameTipView(Activity _activity, DisplayInfo _di, String _txt, boolean _isAutoPass)
	{
		ChPopUpGameTipView gtv = new ChPopUpGameTipView(_activity.getApplicationContext()
				, _di, _txt, _isAutoPass);
		View view = popUp(_activity, gtv);
		
		return view;

	}
	
	/**
	 * RelativeLayout을 생성하고 Layout의 중심에 view를 삽입한 view를 생성함
	 * @param _view 삽입하고 중심에 위치시킬 View
	 */
	private static View getViewInCenter(Activity _activity, View _view){
		// The wrapper fills its parent while the inner view keeps its own size and sits centered
		// within it.
		ChRelativeLayout rl = createRelativeLayout(_activity, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT
				, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(_view, rlp);
		return rl;
	}
	
	/**
	 * RelativeLayout을 생성하고 Layout의 topMArgin 값으로 view를 삽입한 view를 생성함
	 * @param view 삽입하고 topMargin으로 위치시킬 View
	 */
	private static View getViewInCustomMargin(Activity activity, View view, int topMargin){
		ChRelativeLayout rl = createRelativeLayout(activity, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT
				, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The margin is in pixels, measured from the wrapper's top edge.
		rlp.topMargin = topMargin;
		rl.addView(view, rlp);
		return rl;
	}
	
	/**
	 * The wrapper is added at full-parent size, and the inner view is centered horizontally below
	 * the margin.
	 */
	public static View popUp(Activity activity, View view, int topMargin){
		View layout = getViewInCustomMargin(activity, view, topMargin);
		activity.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		s_popUpViews.push(layout);
		return layout;
	}
	
	public static View popUp(Activity _activity, View _view){
		// Uses a full-parent wrapper in both directions.
		return popUp(_activity, _view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
	
	/**
	 * 팝업 뷰를 중심에 w,h 크기로 생성한다.
	 * @param w 팝업될 뷰의 너비
	 * @param h 팝업될 뷰의 높이
	 * @return 팝업될 뷰
	 */
	public static View popUp(Activity _activity, View _view, int w, int h){
		View layout = getViewInCenter(_activity, _view);
		// w and h size the wrapper only; the inner view stays wrap-content and centered inside it.
		_activity.addContentView(layout, new LayoutParams(w, h));
		// Pushing after adding keeps the stack order the same as the drawing order, so popping
		// removes the topmost popup first.
		s_popUpViews.push(layout);
		return layout;
	}
	
	public static void closePopUpView(){
		// Does nothing when no popup is open.
		if(s_popUpViews.size() > 0){
			View view = s_popUpViews.pop();
			if (view != null) {
				ViewGroup vg = (ViewGroup) view.getParent();
				if (vg != null) vg.removeView(view);
				if (view instanceof IChView) ((IChView) view).releaseRsources();
			}
		}
	}
	
	/**
	 * Pops every popup and closes all but those whose id appears in excepts; kept views are queued
	 * in pop order and pushed back, which reverses their relative order: bottom-to-top A, B comes
	 * back as B, A.
	 */
	public static void closePopUpViews(int[] excepts){
		Queue<View> exceptViews = new LinkedList<View>();
		while(s_popUpViews.size() > 0){
			View view = s_popUpViews.pop();
			boolean isExcept = false;

			// Entries of -1 are skipped because -1 is View.NO_ID, the id of any view never given
			// one, which would otherwise match every such view.
			for(int except : excepts){
				if(except == -1) continue;
				
				if (except == view.getId()){
					exceptViews.add(view);
					isExcept = true;
					break;
				}
			}
			
			if(isExcept == false){
				if (view != null) {
					ViewGroup vg = (ViewGroup) view.getParent();
					if (vg != null) vg.removeView(view);
					if (view instanceof IChView) ((IChView) view).releaseRsources();
				}
			}
		}
		while(exceptViews.size() > 0) s_popUpViews.push(exceptViews.poll());
	}
	
	public static void closePopUpView(View _view){
		if(s_popUpViews.size() > 0){
			// Matches the exact wrapper anywhere in the stack, not only at the top; any other view
			// is ignored.
			boolean isContains = s_popUpViews.contains(_view);
			if (isContains && _view != null) {
				int index = s_popUpViews.indexOf(_view);
				View view = s_popUpViews.get(index);
				s_popUpViews.remove(index);
				ViewGroup vg = (ViewGroup) view.getParent();
				if (vg != null) vg.removeView(view);
				if (view instanceof IChView) ((IChView) view).releaseRsources();
			}
		}
	}
	
	/**
	 * Closes popups one at a time from the top until the stack is empty.
	 */
	public static void closeAllPopUpViews(){
		while(s_popUpViews.size() > 0) closePopUpView();
	}
	
	/**
	 * Walks the tree depth-first and clears the background drawable's callback. Children that
	 * implement IChView release themselves and are not descended into; other view groups are
	 * walked recursively.
	 */
	public static void releaseResourcesInViewGroup(ViewGroup _vg){
		Drawable drawable = _vg.getBackground();
		if (drawable != null) drawable.setCallback(null);
		
		int size = _vg.getChildCount();
		for (int i = 0; i < size; i++) {
			View child = _vg.getChildAt(i);
			if (child instanceof IChView) {
			    ((IChView) child).releaseRsources();
			} else if (child instanceof ViewGroup) {
			    releaseResourcesInViewGroup((ViewGroup) child);
			} else {
			    // Plain views without IChView are only logged, not released.
			    Log.e("IAP", "releaseResourcesInViewGroup : " + child.getClass().getName());
			}
		}
	}
}
