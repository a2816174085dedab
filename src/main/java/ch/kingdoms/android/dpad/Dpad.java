/*
 * Builds an on-screen game control overlay (a direction pad, a fire button and seven quick-slot
 * buttons in one relative layout) and turns raw touches into press and release inputs.
 * processTouchEvent hit-tests up to two pointers with getViewId. The inner InputKey then maps each
 * button id to a key-translator call or a native input code, tracking the held direction so each
 * change releases the old direction before pressing the new one. Quick-slot icons, counts and
 * cooldowns come from native game state. Refreshes and redraws are posted to a Handler created
 * with the object, so they run on the constructing thread's looper. isSlotA is shared by the touch
 * path and the refresh code and picks which of two slot sets is shown.
 */
package ch.kingdoms.android.dpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.util.DisplayInfo;
import ch.android.api.util.TextPaints;
import ch.kingdoms.market.KeyTranslator;
import ch.kingdoms.ndk.NdkInputManager;
import ch.kingdoms.ndk.NdkUiEventManager;
import ch.kingdoms.ndk.data.HeroStatus;
import ch.kingdoms.ndk.data.QuickSlotsData;

import com.openfeint.api.R;

public class Dpad {

    private final Context CONTEXT;
    private final DisplayInfo DI;

    private final Point DIR_POSITION;
    private final DButtonPoints D_BUTTON_POSITIONS;
    private final Point FIRE_BTN_POSITION;

    private final ChRelativeLayout f_dpadViewGroup;

    private final Rect f_hitRect; // For getting rect

    /**
     * True between a DOWN and the next UP; lets processTouchEvent turn a MOVE with no prior DOWN
     * into a DOWN.
     */
    private boolean isDown = false;


    private final DirectionButtons f_dirBtn; // View id 10000
    private final DButton f_fireBtn;         // View id 10001
    private final Handler handler;
    private final SlotButton[] slotBtns;     // View slotBtns[0] id 10010, slotBtns[1] id 10011 and so on.

    private final InputKey f_inputKey = new InputKey();
    private final KeyTranslator f_keyTranslator;

    public Dpad(Context context, DisplayInfo displayInfo, KeyTranslator keyTranslator) {
        CONTEXT = context;
        DI = displayInfo;
        f_keyTranslator = keyTranslator;

        f_dpadViewGroup = new ChRelativeLayout(context);

        // Initialize button positions.
        DIR_POSITION = new Point(0, 0);

        D_BUTTON_POSITIONS = new DButtonPoints(DI);

        // Default fire position is 80dp in from the right edge and 10dp down; e.g. width 800 at
        // density 1.5 gives (800 - 120, 15) = (680, 15).
        FIRE_BTN_POSITION = new Point(
                displayInfo.widthPixels - (int) (displayInfo.density * 80f),
                (int) (displayInfo.density * 10f));

        f_hitRect = new Rect();

        // Initialize dpad
        DpadInfo dpadInfo = new DpadInfo();

        dpadInfo.dirDefaultDrawableId = R.drawable.direction_button_default;
        dpadInfo.dirUpDrawableId = R.drawable.direction_button_up;
        dpadInfo.dirDownDrawableId = R.drawable.direction_button_down;
        dpadInfo.dirLeftDrawableId = R.drawable.direction_button_left;
        dpadInfo.dirRightDrawableId = R.drawable.direction_button_right;

        dpadInfo.fireDrawableId = R.drawable.attack__0;

        f_dirBtn = new DirectionButtons(context, 10000, dpadInfo.dirDefaultDrawableId, dpadInfo.dirUpDrawableId, dpadInfo.dirDownDrawableId, dpadInfo.dirLeftDrawableId, dpadInfo.dirRightDrawableId, f_dpadViewGroup);

        f_fireBtn = new DButton(context, R.drawable.okup_btn, R.drawable.okdown_btn, f_dpadViewGroup);
        f_fireBtn.setId(10001);

        handler = new Handler();

        // Indices 0-5 are item or skill slots; index 6 is the slot-set switch, with its own image
        // and id 10016.
        slotBtns = new SlotButton[7];

        for (int i = 0; i < slotBtns.length - 1; i++) {
            slotBtns[i] = new SlotButton(context, R.drawable.quickslot_btn, R.drawable.quickslot_btn, f_dpadViewGroup);
            slotBtns[i].setId(i + 10010);
            lockView(slotBtns[i]);
        }

        slotBtns[6] = new SlotButton(context, R.drawable.slot_a_btn, R.drawable.slot_a_btn, f_dpadViewGroup);
        slotBtns[6].setId(10010 + 6);
        lockView(slotBtns[6]);

        lockView(f_dirBtn);
        lockView(f_fireBtn);

        // Layout dpad
        RelativeLayout.LayoutParams lpDirBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpDirBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpDirBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams lpfireBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpfireBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpfireBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams lpcancelBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpcancelBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpcancelBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams lpskipBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpskipBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpskipBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Only the direction pad is placed with layout rules, at bottom-left; the fire and slot
        // buttons are positioned by initButtonPositions just after.
        f_dpadViewGroup.addView(f_dirBtn, lpDirBtn);

        initButtonPositions();
    }

    /**
     * Which of the two quick-slot sets is on screen; read by the refresh and cooldown code and
     * flipped when slot 6 is pressed.
     */
    private boolean isSlotA;

    /**
     * itemName and itemCnt hand values from updateQuickSlotItem to the runnable that applies them
     * on the handler's thread.
     */
    private String itemName;

    private int itemCnt;

    public void updateQuickSlotCoolTime(int coolTimeNum, int maxCoolTime, int coolTime) {

        // Numbers 6-11 address the B set and are shifted to 0-5, e.g. 8 with set B showing becomes
        // slot 2; numbers for the set not on screen are dropped.
        if (coolTimeNum > 5) {

            if (isSlotA)
                return;

            coolTimeNum = coolTimeNum - 6;

        } else if (!isSlotA)
            return;

        // Cooldown values are stored on the caller's thread; only the redraw is posted.
        slotBtns[coolTimeNum].updateCooltime(maxCoolTime, coolTime);

        switch (coolTimeNum) {
        case 0:
            handler.post(slot0CoolTimeUpdateRunnable);

            break;

        case 1:
            handler.post(slot1CoolTimeUpdateRunnable);

            break;

        case 2:

            handler.post(slot2CoolTimeUpdateRunnable);
            break;

        case 3:
            handler.post(slot3CoolTimeUpdateRunnable);
            break;

        case 4:
            handler.post(slot4CoolTimeUpdateRunnable);
            break;
        case 5:
            handler.post(slot5CoolTimeUpdateRunnable);
            break;
        default:
            break;
        }
    }

    /**
     * One invalidate runnable per slot, posted from updateQuickSlotCoolTime so the redraw happens
     * on the handler's thread.
     */
    private Runnable slot0CoolTimeUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            slotBtns[0].invalidate();
        }
    };

    private Runnable slot1CoolTimeUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            slotBtns[1].invalidate();
        }
    };

    private Runnable slot2CoolTimeUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            slotBtns[2].invalidate();
        }
    };

    private Runnable slot3CoolTimeUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            slotBtns[3].invalidate();
        }
    };

    private Runnable slot4CoolTimeUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            slotBtns[4].invalidate();
        }
    };

    private Runnable slot5CoolTimeUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            slotBtns[5].invalidate();
        }
    };

    public ViewGroup getDpadViewGroup() {
        return f_dpadViewGroup;
    }

    /**
     * Builds a new editor view on every call, seeded with full alpha (255) and the default
     * positions rather than the current ones.
     */
    public DpadCustomizingView getDpadCustomizingView() {
        return new DpadCustomizingView(
                CONTEXT,
                DI.widthPixels,
                DI.heightPixels,
                255,
                R.drawable.direction_button_default,
                DIR_POSITION,
                R.drawable.okup_btn,
                FIRE_BTN_POSITION,
                R.drawable.quickslot_btn,
                D_BUTTON_POSITIONS.getPoints());
    }


    /**
     * Restores the fire button and all seven slot buttons to their defaults; the direction pad is
     * left where it is.
     */
    public void initButtonPositions() {

        f_fireBtn.setPosition(FIRE_BTN_POSITION.x, FIRE_BTN_POSITION.y);

        for (int i = 0; i < slotBtns.length; i++) {
            slotBtns[i].setPosition(D_BUTTON_POSITIONS.leftMargins[i], D_BUTTON_POSITIONS.bottomMargins[i]);
        }
    }

    /**
     * Reads the active set from native code first, because updateQuickSlots depends on isSlotA;
     * then calls updateButtonBmp(1, 0), the same call the touch path makes when the pad is
     * released.
     */
    public void setQuickSlots() {

        isSlotA = NdkUiEventManager.callNativeIsSlotA();

        updateQuickSlots();

        f_dirBtn.updateButtonBmp(1, 0);
    }


    /**
     * Fills slots 0-5 from native data for the active set; slot 6 only gets its background, which
     * shows whether set A or B is active.
     */
    private void updateQuickSlots() {
        QuickSlotsData quickSlotData = NdkUiEventManager.callNativeGetQuickSlotsData();
        QuickSlotsData.QSlot[] qslots;

        if (isSlotA) {
            qslots = quickSlotData.getSlotA();
            slotBtns[6].setBackgroundResource(R.drawable.slot_a_btn);
        } else {
            qslots = quickSlotData.getSlotB();
            slotBtns[6].setBackgroundResource(R.drawable.slot_b_btn);
        }

        HeroStatus heroInfo;
        heroInfo = NdkUiEventManager.callNativeGetHeroInfo();

        // Job 5 gets a fixed layout that ignores the quick-slot data: HP item in slot 0, TP item
        // in slot 1, a skill icon in slot 5, and slots 2-4 cleared.
        if (heroInfo.getJob() == 5) {

            int skillState = heroInfo.getCarleState();

            for (int i = 0; i < slotBtns.length - 1; i++) {

                switch (i) {

                case 0:

                    // State 2, which draws the red overlay, when the hero's state is 0; otherwise
                    // 1.
                    byte hp_itemSlotState = (byte) ((skillState == 0) ? 2 : 1);
                    int hpItemCount = heroInfo.getCarleHpItemCnt();

                    // getIdentifier returns 0 when the name is not found, and setIcon treats 0 as
                    // no image.
                    slotBtns[0].setIcon(
                            hp_itemSlotState,
                            CONTEXT.getResources().getIdentifier("itemimg_143", "drawable", "ch.kingdoms.market"),
                            hpItemCount);

                    break;

                case 1:
                    byte mp_itemSlotState = (byte) ((skillState == 0) ? 2 : 1);
                    int mpItemCount = heroInfo.getCarleTpItemCnt();

                    slotBtns[1].setIcon(
                            mp_itemSlotState,
                            CONTEXT.getResources().getIdentifier("itemimg_152", "drawable", "ch.kingdoms.market"),
                            mpItemCount);

                    break;

                case 5:
                    // skillState is overwritten here, which leaves slots 0 and 1 correct only
                    // because the loop reaches them first and they have already read it.
                    skillState = (skillState == 0) ? 2 : 1;
                    slotBtns[5].setIcon(
                            (byte) skillState,
                            CONTEXT.getResources().getIdentifier("sicon_5", "drawable", "ch.kingdoms.market"),
                            0);

                    break;

                default:
                    slotBtns[i].setIcon(
                            (byte) 0,
                            -1,
                            0);

                    break;
                }
            }

            return;
        }

        // Assumes the chosen set holds at least six entries; a state of 0 means the slot is empty
        // and is shown blank with no count.
        for (int i = 0; i < slotBtns.length - 1; i++) {

            if (qslots[i].getSlotState() != 0) {      // = 0 : no item registered in slot
                slotBtns[i].setIcon(
                        qslots[i].getSlotState(),
                        quickSlotData.getIconResId(CONTEXT.getResources(), qslots[i]),
                        quickSlotData.getCount(qslots[i]));

            } else {
                slotBtns[i].setIcon(
                        qslots[i].getSlotState(), // = 0 : no item register in slot
                        -1,
                        0);
            }

            // For job 6, slots with a check number of 0 or more and type 1 or 2 are forced to
            // state 2 after setIcon, so they draw the full overlay.
            if (heroInfo.getJob() == 6 &&
                    qslots[i].getChkNum() > -1) {

                if (qslots[i].getType() == 2
                        || qslots[i].getType() == 1) {
                    slotBtns[i].setState((byte) 2);
                }
            }
        }
    }

    /**
     * Shared refresh, posted after any slot release or set toggle and by updateQuickSlotItems.
     */
    private Runnable updateQuickSlotsRunnable = new Runnable() {

        @Override
        public void run() {
            updateQuickSlots();
        }
    };

    public void updateQuickSlotItems() {
        handler.post(updateQuickSlotsRunnable);
    }

    /**
     * Reads itemName and itemCnt when it runs, not when posted; if updateQuickSlotItem is called
     * again first, each queued run applies the latest pair.
     */
    private Runnable updateQuickSlotItemRunnable = new Runnable() {

        @Override
        public void run() {
            QuickSlotsData quickSlotData;
            quickSlotData = NdkUiEventManager.callNativeGetQuickSlotsData();
            QuickSlotsData.QSlot[] quickSlots;

            if (isSlotA) {
                quickSlots = quickSlotData.getSlotA();

            } else {
                quickSlots = quickSlotData.getSlotB();

            }

            for (int i = 0; i < slotBtns.length - 1; i++) {
                // Only type-0, non-empty slots holding the named item change, and itemCnt is added
                // to their count, e.g. 3 plus -1 shows 2.
                if (quickSlots[i].getType() == 0 &&
                        quickSlots[i].getSlotState() != 0 &&
                        quickSlots[i].isEqualItem(itemName)) {
                    slotBtns[i].updateCnt(itemCnt);
                    slotBtns[i].invalidate();
                }
            }
        }
    };

    public void updateQuickSlotItem(String name, int itemCnt) {
        this.itemName = name;
        this.itemCnt = itemCnt;
        handler.post(updateQuickSlotItemRunnable);
    }

    /**
     * These equal MotionEvent.ACTION_POINTER_DOWN and ACTION_POINTER_UP, so a second finger going
     * down counts as a press and lifting it counts as a release.
     */
    private static final int DOUBLE_DOWN = 5;
    private static final int DOUBLE_UP = 6;

    /*
     * MULTI TOUCH
     */
    public void processTouchEvent(MotionEvent _e) {
        // number of touch points.
        int nTouchPoint = _e.getPointerCount();
        // Masking drops the pointer-index bits so pointer down and up compare equal to 5 and 6.
        int action = (_e.getAction() & MotionEvent.ACTION_MASK);
        // A finger that slides in without a DOWN is treated as pressing whatever it lands on.
        if (!isDown && action == MotionEvent.ACTION_MOVE) {
            isDown = true;
            action = MotionEvent.ACTION_DOWN;
        } else if (action == MotionEvent.ACTION_UP) {
            isDown = false;
        } else if (action == MotionEvent.ACTION_DOWN) {
            isDown = true;
        }

        // getX() and getY() read pointer index 0; the second pointer is read at index 1.
        int x1 = (int) _e.getX();
        int y1 = (int) _e.getY();
        int x2 = 0;
        int y2 = 0;
        int view1Id = getViewId(x1, y1);
        int view2Id = -1;

        if (nTouchPoint > 1) {
            x2 = (int) _e.getX(1);
            y2 = (int) _e.getY(1);

            view2Id = getViewId(x2, y2);

            // If the same button is pressed two times, it's single touch.
            if (view1Id == view2Id) {
                nTouchPoint = 1;
            }
        }

        // With two fingers on different buttons, the second pointer drives the input while the
        // first is assumed to be held.
        if (nTouchPoint > 1) {
            if ((action == MotionEvent.ACTION_POINTER_DOWN) || action == MotionEvent.ACTION_MOVE) {
                // Fire wins over the pad: the held direction is released, fire is pressed, and
                // nothing else is done for this event.
                if (view1Id == 10001 || view2Id == 10001) {

                    f_inputKey.inputKey(10000, MotionEvent.ACTION_UP, f_inputKey.getCurDirection());

                    // Fire button
                    f_inputKey.inputKey(10001, MotionEvent.ACTION_DOWN, 0);

                    return;
                }

                // Dir button
                int direction = f_dirBtn.touch(action, x2, y2);

                // Only the second pointer is dispatched; the direction computed from its position
                // counts only when view2Id is the pad.
                f_inputKey.inputKey(view2Id, action, direction);

            }
            // Other events: pass them to the second touched view unless the first touch is on the dir button.
            else {
                if (view1Id != 10000) {
                    // If view2Id is -1, InputKey's default path releases the held direction.
                    f_inputKey.inputKey(view2Id, action, f_inputKey.getCurDirection());
                }
            }
        } else {
            // Off the pad, direction stays 0, so a touch routed to id 10000 with no direction
            // releases whatever was held.
            int direction = 0;

            if (view1Id == 10000) {
                // Dir button
                direction = f_dirBtn.touch(action, x1, y1);
            }

            f_inputKey.inputKey(view1Id, action, direction);

            // On the last finger up, both buttons' looks are reset even if InputKey left them
            // alone.
            if (action == MotionEvent.ACTION_UP) {
                if (f_fireBtn.isDown()) {
                    f_fireBtn.setToUnSelect();
                }
                
                if (f_dirBtn.isDown()) {
                    f_dirBtn.updateButtonBmp(1, 0);
                }
            }
        }
    }
    
    public void dirBtnUp() {
        f_inputKey.inputKey(10000, MotionEvent.ACTION_UP, f_inputKey.getCurDirection());
    }
    
    /**
     * Releases whichever of fire and pad is down, both visually and as input; fire is released
     * before the pad.
     */
    public void allBtnUp() {
        if (f_fireBtn.isDown()) {
            f_fireBtn.setToUnSelect();
            f_inputKey.inputKey(10001, MotionEvent.ACTION_UP, f_inputKey.getCurDirection());
        }
        
        if (f_dirBtn.isDown()) {
            f_dirBtn.updateButtonBmp(1, 0);
            dirBtnUp();
        }
    }

    /**
     * Holds the pressed-direction state and translates button ids plus actions into key-translator
     * or native input calls.
     */
    private class InputKey {

        /**
         * m_preDir is the direction last reported as pressed and m_curDir the one from the current
         * event; 0 means none is held.
         */
        private int m_preDir = 0;
        private int m_curDir = 0;



        /*
         * Send tag data to market.
         */
        public boolean inputKey(int id, int action, int direction) {
            // 1000 : press, 999 : release
            int type;

            // Only DOWN and pointer-down are a press (1000); every other action, MOVE included, is
            // a release (999).
            if (action == MotionEvent.ACTION_DOWN || action == DOUBLE_DOWN)
                type = 1000;
            else
                type = 999;

            switch (id) {
            case 10000:

                switch (direction) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:

                    m_curDir = direction;

                    // when current direction is different from previous one,
                    // current direction is translated and previous direction is released
                    if (m_curDir != m_preDir) {

                        // Example: holding up and sliding to right sends 999 for up, then 1000 for
                        // right.
                        if (m_preDir != 0) {
                            f_keyTranslator.translateKey(
                                    999, m_preDir);
                        }

                        f_keyTranslator.translateKey(
                                1000, direction);

                        m_preDir = m_curDir;

                    } else if (action == MotionEvent.ACTION_UP || action == DOUBLE_UP) {

                        // Same direction plus a finger lift sends a release and clears the state;
                        // a MOVE in the same direction sends nothing.
                        f_keyTranslator.translateKey(type, m_curDir);

                        m_curDir = 0;
                        m_preDir = 0;
                    }

                    break;

                default:

                    // When touch point is out of dir button, dir is released.
                    if (m_preDir != 0) {

                        f_keyTranslator.translateKey(
                                999, m_preDir);

                        m_curDir = 0;
                        m_preDir = 0;

                    }

                    break;
                }

                break;

            case 10001:

                // A fire release also clears the button's selected look.
                f_keyTranslator.translateKey(type, 47);

                if(type == 999){
                    f_fireBtn.setToUnSelect();
                }


                break;

            case 10002:
                f_keyTranslator.translateKey(type, 28);

                break;

            case 10003:
                f_keyTranslator.translateKey(type, 18);

                break;

            case 10010:
                // Slots 0-5 forward press and release to native code; a release also queues a
                // refresh so the slots are reread.
                NdkInputManager.input(type, 1103);

                if (999 == type) {
                    handler.post(updateQuickSlotsRunnable);
                }
                break;

            case 10011:

                NdkInputManager.input(type, 1105);

                if (999 == type) {
                    handler.post(updateQuickSlotsRunnable);
                }
                break;

            case 10012:

                NdkInputManager.input(type, 1113);

                if (999 == type) {
                    handler.post(updateQuickSlotsRunnable);
                }
                break;

            case 10013:

                NdkInputManager.input(type, 1114);

                if (999 == type) {
                    handler.post(updateQuickSlotsRunnable);
                }
                break;

            case 10014:

                NdkInputManager.input(type, 1109);

                if (999 == type) {
                    handler.post(updateQuickSlotsRunnable);
                }

                break;

            case 10015:

                NdkInputManager.input(type, 1111);

                if (999 == type) {
                    handler.post(updateQuickSlotsRunnable);
                }


                break;

            case 10016:
                // On press, isSlotA becomes the opposite of the native flag and a refresh is
                // queued rather than run inline; the native input goes out for both press and
                // release.
                if (type == 1000) {

                    isSlotA = (NdkUiEventManager.callNativeIsSlotA()) ? false : true;
                    handler.post(updateQuickSlotsRunnable);
                }

                NdkInputManager.input(type, 1112);

                break;

            default:

                // Touch outside all buttons: release the current direction and reset it.
                f_keyTranslator.translateKey(999, m_curDir);
                f_dirBtn.updateButtonBmp(1, 0);
                m_curDir = 0;
                m_preDir = 0;

                break;
            }

            return true;
        }

        public int getCurDirection() {
            return m_curDir;
        }
    }

    /**
     * Get view id when position information (x,y) is given.
     */
    private int getViewId(int x, int y) {
        // Checks the pad, then fire, then slots 0 to 6 in order; the first hit wins, and -1 means
        // no button.
        int id = -1;

        // First : dpad button.
        f_dirBtn.getHitRect(f_hitRect);

        // The pad is tested against its hit rect in parent coordinates, reusing f_hitRect so no
        // object is allocated per event.
        if (f_hitRect.contains(x, y)) {
            id = 10000;
        }
        // Second : fire button.
        else if (f_fireBtn.isHit(x, y)) {
            id = f_fireBtn.getId();
        }
        // Third : quick slot buttons.
        else {
            for (DButton dButton : slotBtns) {
                if (dButton.isHit(x, y)) {
                    id = dButton.getId();

                    break;
                }
            }
        }

        return id;
    }

    /**
     * The buttons take no focus or clicks themselves; input reaches them through
     * processTouchEvent's own hit testing.
     */
    private void lockView(View v) {
        v.setFocusable(false);
        v.setClickable(false);
        v.setFocusableInTouchMode(false);
    }


    /**
     * These return copies, so callers cannot alter the stored defaults.
     */
    public Point getOriginDirPosition() {
        return new Point(DIR_POSITION);
    }

    public Point getOriginFirePosition() {
        return new Point(FIRE_BTN_POSITION);
    }

    public Point[] getOriginSlotPositions() {
        return D_BUTTON_POSITIONS.getPoints();
    }

    /**
     * Alpha is applied to every button; slotPoints may hold up to seven points, where fewer leaves
     * the rest in place and more throws ArrayIndexOutOfBoundsException.
     */
    public void setDpadPositions(
            int alpha,
            Point dirPoint,
            Point firePoint,
            Point[] slotPoints) {
        f_dirBtn.setPosition(dirPoint.x, dirPoint.y);
        f_dirBtn.setAlpha(alpha);

        f_fireBtn.setPosition(firePoint.x, firePoint.y);
        f_fireBtn.setAlpha(alpha);

        for (int i = 0; i < slotPoints.length; i++) {
            slotBtns[i].setPosition(slotPoints[i].x, slotPoints[i].y);
            slotBtns[i].setAlpha(alpha);
        }
    }

    /*
     * Quick slot buttons
     */
    private class SlotButton extends DButton {

        private final Paint textPaint;

        /**
         * 0 marks an empty slot; 2 draws the full red overlay when no cooldown is running.
         */
        private byte state;

        private int count;

        private Bitmap countBmp;

        /**
         * Last drawable id given to setIcon, so an unchanged image is not reloaded.
         */
        private int priviousId;

        /**
         * Kept at 1 or more by updateCooltime; a value above 1 means a cooldown overlay is drawn.
         */
        private int maxCoolTime;

        private int coolTime;

        /**
         * Clip box for the overlay in pixels: 2dp to 40dp across, and from 2dp down to at most
         * 38dp.
         */
        private final int clipLeft;

        private final int clipRight;
        private final int clipTop;
        private final int clipSize;


        private Paint ciclePaint;

        private final int cy;
        private final int cx;
        private int radius;

        private final int countBmpX;
        private final int countBmpY;

        private final int countX;
        private final int countY;

        public SlotButton(Context context, int normalDrawableId, int selectedDrawableId, RelativeLayout parent) {

            super(context, normalDrawableId, selectedDrawableId, parent);

            textPaint = TextPaints.getSmall();
            textPaint.setTextAlign(Paint.Align.CENTER);

            priviousId = 0;

            clipLeft = (int) (DI.density * 2f);
            clipRight = (int) (DI.density * 40f);

            clipTop = (int) (DI.density * 2f);
            clipSize = (int) (DI.density * 38f);

            // Circle centre sits at half of 40dp on both axes with radius 19dp; e.g. density 1.5
            // gives centre (30, 30) and radius 28 after truncation.
            cy = (int) (DI.density * 40f) / 2;
            cx = cy;

            ciclePaint = new Paint();
            ciclePaint.setColor(0XFFFF0000);
            ciclePaint.setAlpha(0X80);
            radius = (int) (DI.density * 19f);

            countBmpX = (int) (DI.density * 18f);
            countBmpY = (int) (DI.density * 24f);

            countX = (int) (DI.density * 29f);
            countY = (int) (DI.density * 36f);

        }

        /*
         * Set icon
         */
        public void setIcon(byte state, int drawableId, int count) {
            // Both -1 and 0 clear the image.
            if (drawableId == -1 || drawableId == 0) {
                setImageResource(0);
            } else if (priviousId != drawableId) {
                setImageResource(drawableId);
            }

            this.state = state;
            // A new icon clears any cooldown, so the overlay then depends on state alone.
            updateCooltime(0, 0);

            this.count = count;

            // The count badge bitmap is decoded once, on the first positive count, and kept.
            if (this.count > 0 && countBmp == null) {
                countBmp = BitmapFactory.decodeResource(getResources(), R.drawable.num_item_bg);
            }

            invalidate();

            priviousId = drawableId;
        }

        public void setState(byte state) {
            this.state = state;
        }

        public void updateCooltime(int max, int cur) {
            this.maxCoolTime = max == 0 ? 1 : max;
            this.coolTime = cur;
        }

        /**
         * Adds a delta, but only once a badge has been loaded; otherwise the count is forced to 0.
         * A positive result lifts state 2 to 1, removing the overlay.
         */
        public void updateCnt(int updateCnt) {

            if (countBmp != null) {
                count += updateCnt;

                if (count > 0 && state == 2)
                    state = 1;
            } else
                count = 0;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (count > 0 && countBmp != null) {

                // Decoded again if releaseRsources recycled it.
                if (countBmp.isRecycled())
                    countBmp = BitmapFactory.decodeResource(getResources(), R.drawable.num_item_bg);

                canvas.drawBitmap(countBmp, countBmpX, countBmpY, null);
                canvas.drawText(String.valueOf(count), countX, countY, textPaint);
            }

            // The cooldown overlay takes priority over state 2 and shrinks from the bottom as
            // coolTime rises: clipSize 38, max 10 and cur 4 give a bottom of 38*6/10 = 22; at cur
            // 10 the clip is empty.
            if (maxCoolTime > 1) {
                canvas.save();

                canvas.clipRect(clipLeft, clipTop, clipRight, clipSize * (maxCoolTime - coolTime) / (maxCoolTime == 0 ? 1 : maxCoolTime));
                canvas.drawCircle(cx, cy, radius, ciclePaint);

                canvas.restore();
            } else if (state == 2) {
                canvas.save();

                canvas.clipRect(clipLeft, clipTop, clipRight, clipSize);
                canvas.drawCircle(cx, cy, radius, ciclePaint);

                canvas.restore();
            }
        }

        /**
         * Recycles the badge bitmap along with the base resources; onDraw decodes it again if the
         * button is drawn later.
         */
        @Override
        public void releaseRsources() {
            super.releaseRsources();
            if (countBmp != null && !countBmp.isRecycled()) {
                countBmp.recycle();
            }
        }
    }


    /**
     * Default positions of the quick slot buttons.
     */
    private class DButtonPoints {

        /**
         * Defaults are measured back from the right edge in dp: slots 0-3 sit in a row 50dp apart
         * at 12dp, then slots 4-6 step upward, with 5 and 6 sharing a column.
         */
        private final int[] leftMargins;

        private final int[] bottomMargins;

        public DButtonPoints(DisplayInfo displayInfo) {
            leftMargins = new int[7];
            bottomMargins = new int[7];

            // E.g. width 800 at density 1.5 puts slot 0 at (800 - 420, 18) = (380, 18).
            leftMargins[0] = displayInfo.widthPixels - (int) (displayInfo.density * 280f);
            bottomMargins[0] = (int) (displayInfo.density * 12f);

            leftMargins[1] = displayInfo.widthPixels - (int) (displayInfo.density * 230f);
            bottomMargins[1] = (int) (displayInfo.density * 12f);

            leftMargins[2] = displayInfo.widthPixels - (int) (displayInfo.density * 180f);
            bottomMargins[2] = (int) (displayInfo.density * 12f);

            leftMargins[3] = displayInfo.widthPixels - (int) (displayInfo.density * 130f);
            bottomMargins[3] = (int) (displayInfo.density * 12f);

            leftMargins[4] = displayInfo.widthPixels - (int) (displayInfo.density * 110f);
            bottomMargins[4] = (int) (displayInfo.density * 65f);

            leftMargins[5] = displayInfo.widthPixels - (int) (displayInfo.density * 60f);
            bottomMargins[5] = (int) (displayInfo.density * 80f);

            leftMargins[6] = displayInfo.widthPixels - (int) (displayInfo.density * 60f);
            bottomMargins[6] = (int) (displayInfo.density * 130f);

        }

        /**
         * Builds fresh Point objects on each call, so callers can change them without touching the
         * defaults.
         */
        public Point[] getPoints() {
            Point[] points = new Point[leftMargins.length];

            for (int i = 0; i < points.length; i++) {
                points[i] = new Point(leftMargins[i], bottomMargins[i]);
            }

            return points;
        }
    }


}
