/*
 * Builds an overlay of one confirm button and seven quick-slot buttons and forwards each click to
 * the native input manager. The buttons sit either in a default cluster at the bottom-right corner
 * or at absolute offsets. The constructor creates the buttons with fixed ids and then calls
 * initLayout, whose relative rules refer to those ids. The shared click listener switches on the
 * same ids, so ids, layout rules and key codes must stay in step.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChQuickSlot;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChViewGen;
import ch.kingdoms.ndk.NdkInputManager;

import com.openfeint.api.R;

public class DpadBtnUi {

    private final ChRelativeLayout f_btnsLayout;
    private final ImageButton f_fireBtn;
    /**
     * Slot i has id 10010 + i, so index 3 is 10013; the layout rules and click cases depend on
     * this mapping.
     */
    private final ChQuickSlot[] f_slotBtns;

    public DpadBtnUi(Activity _activity) {
        f_btnsLayout = ChViewGen.createRelativeLayout(_activity, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        Context appContext = _activity.getApplicationContext();
        
        // The listener field is already set here because instance field initializers run before
        // the constructor body.
        f_fireBtn = ChViewGen.createImageButton(_activity, 10001, R.drawable.okup_btn, R.drawable.okdown_btn, m_btnOnClickListener);

        f_slotBtns = new ChQuickSlot[7];
        for (int i = 0; i < f_slotBtns.length; i++) {
            f_slotBtns[i] = new ChQuickSlot(appContext);
            f_slotBtns[i].setId(10010 + i);
            f_slotBtns[i].setOnClickListener(m_btnOnClickListener);
        }
        
        initLayout();
    }
    
    public ViewGroup getViewGroup() {
        return f_btnsLayout;
    }

    public void initLayout() {
        initLayout(null);
    }

    /**
     * A non-null _margins needs at least eight entries. Index 0 is the fire button, 1 to 4 are
     * slots 3, 2, 1 and 0, and 5, 6 and 7 are slots 5, 4 and 6; fewer entries throw
     * ArrayIndexOutOfBoundsException.
     */
    public void initLayout(Point[] _margins) {
        // Clearing first lets this run again to switch layouts; re-adding a view that still has a
        // parent would throw IllegalStateException.
        f_btnsLayout.removeAllViews();

        RelativeLayout.LayoutParams rlp;
        // fire
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (_margins == null) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            setMargin(_margins[0], rlp);
        }
        f_btnsLayout.addView(f_fireBtn, rlp);

        // 3
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The default bottom row is built right to left: fire at the corner, slot 3 left of it,
        // and each next slot left of the previous one by id.
        if (_margins == null) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.LEFT_OF, 10001);
        } else {
            setMargin(_margins[1], rlp);
        }
        f_btnsLayout.addView(f_slotBtns[3], rlp);

        // 2
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (_margins == null) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.LEFT_OF, 10013);
        } else {
            setMargin(_margins[2], rlp);
        }
        f_btnsLayout.addView(f_slotBtns[2], rlp);

        // 1
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (_margins == null) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.LEFT_OF, 10012);
        } else {
            setMargin(_margins[3], rlp);
        }
        f_btnsLayout.addView(f_slotBtns[1], rlp);

        // 0
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (_margins == null) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.LEFT_OF, 10011);
        } else {
            setMargin(_margins[4], rlp);
        }
        f_btnsLayout.addView(f_slotBtns[0], rlp);

        // 5
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The default upper group puts slot 5 above fire at the right edge, slot 4 left of slot 5,
        // and slot 6 above slot 5.
        if (_margins == null) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.ABOVE, 10001);
        } else {
            setMargin(_margins[5], rlp);
        }
        f_btnsLayout.addView(f_slotBtns[5], rlp);

        // 4
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (_margins == null) {
            rlp.addRule(RelativeLayout.ABOVE, 10001);
            rlp.addRule(RelativeLayout.LEFT_OF, 10015);
        } else {
            setMargin(_margins[6], rlp);
        }
        f_btnsLayout.addView(f_slotBtns[4], rlp);

        // 6
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (_margins == null) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.ABOVE, 10015);
        } else {
            setMargin(_margins[7], rlp);
        }
        f_btnsLayout.addView(f_slotBtns[6], rlp);
    }

    /**
     * Pins the view to the parent's top-left corner and offsets it by the point, so margins are
     * absolute pixel positions rather than relative to other buttons.
     */
    private void setMargin(Point _margin, RelativeLayout.LayoutParams _rlp) {
        _rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        _rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _rlp.leftMargin = _margin.x;
        _rlp.topMargin = _margin.y;
    }
    
    private View.OnClickListener m_btnOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Each click sends the same key code twice, first with 1000 and then with 999; the
            // trailing comments name the button each code belongs to.
            switch (v.getId()) {
                case 10001:
                    NdkInputManager.input( 1000, 1115 );    // OK
                    NdkInputManager.input( 999, 1115 );     // OK
                    break;

                case 10010:
                    NdkInputManager.input( 1000, 1111 );    // 0
                    NdkInputManager.input( 999, 1111 );     // 0
                    break;

                case 10011:
                    NdkInputManager.input( 1000, 1109 );    // 1
                    NdkInputManager.input( 999, 1109 );     // 1
                    break;

                case 10012:
                    NdkInputManager.input( 1000, 1114 );    // 2
                    NdkInputManager.input( 999, 1114 );     // 2
                    break;

                case 10013:
                    NdkInputManager.input( 1000, 1113 );    // 3
                    NdkInputManager.input( 999, 1113 );     // 3
                    break;

                case 10014:
                    NdkInputManager.input( 1000, 1105 );    // 4
                    NdkInputManager.input( 999, 1105 );     // 4
                    break;

                case 10015:
                    NdkInputManager.input( 1000, 1103 );    // 5
                    NdkInputManager.input( 999, 1103 );     // 5
                    break;

                case 10016:
                    NdkInputManager.input( 1000, 1112 );    // 6
                    NdkInputManager.input( 999, 1112 );     // 6
                    break;

                // Ids other than the eight assigned in the constructor are ignored.
                default:
                    break;
            }
        }

    };
}
