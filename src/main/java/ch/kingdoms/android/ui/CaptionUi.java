/*
 * Bridges native caption and NPC-name events to one caption view, scaling positions from a 400 by
 * 240 space to display pixels. Visibility toggles, caption updates and closing are posted through
 * a Handler, so they run on the thread that built this object. Showing or closing the NPC name and
 * the skip-button calls touch the view directly on the caller's thread.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import ch.android.api.ui.ChCaptionView;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkUiEventManager;

public class CaptionUi {

    class ConcreteCaptionView extends ChCaptionView {
        public ConcreteCaptionView(Context context, DisplayInfo _di) {
            super(context, _di);
        }
    }

    private final Activity ACTIVITY;
    private final DisplayInfo DI;
    private final ConcreteCaptionView CAPTION_VIEW;
    
    /**
     * Created in the constructor, so it is bound to that thread's Looper; the constructor must run
     * on a thread that has one, typically the UI thread.
     */
    private Handler handler;
    
    public CaptionUi(Activity _activity, DisplayInfo _di) {
        ACTIVITY = _activity;
        DI = _di;

        CAPTION_VIEW = new ConcreteCaptionView(ACTIVITY.getApplicationContext(), DI);
        handler = new Handler();
    }

    public void showNpcName(String name, float x, float y) {
        // Maps game coordinates in a 400 by 240 space to pixels: on an 800x480 display, x=200,
        // y=120 becomes 400, 240, and the int cast truncates any fraction toward zero.
        CAPTION_VIEW.showNpcName(name, (int) (x / 400f * DI.widthPixels), (int) (y / 240f * DI.heightPixels));
    }
    
    public void closeNpcName() {
        CAPTION_VIEW.closeNpcName();
    }
    
    public void visibleNpcName() {
        handler.post(new Runnable() {
            public void run() {
                CAPTION_VIEW.visibleNpcName();
            }
        });
    }
    
    public void invisibleNpcName() {
        handler.post(new Runnable() {
            public void run() {
                CAPTION_VIEW.invisibleNpcName();
            }
        });
    }

    public View getView() {
        return  CAPTION_VIEW;
    }
    
    public String getCaptionText() {
        return CAPTION_VIEW.getCaptionText();
    }

    public void updateCaption(final boolean _isLeft, final int _scrTargetState, final int _cScrTxtNum, final int _nextScrTxt, final int _bustNum) {
        handler.post(new Runnable() {
            public void run() {
                // Text and name are fetched from the native side when the runnable runs, not when
                // updateCaption is called.
                CAPTION_VIEW.showCaption(_isLeft, NdkUiEventManager.getCaptionTxt(_cScrTxtNum), _bustNum, NdkUiEventManager.getCaptionName());
            }
        });
    }

    public void closeCaption() {
        handler.post(new Runnable() {
            public void run() {
                CAPTION_VIEW.closeCaption();
            }
        });
    }

    public void showSkipBtn() {
        CAPTION_VIEW.setSkipVisibility(View.VISIBLE);
    }
    
    public void hideSkipBtn() {
        CAPTION_VIEW.setSkipVisibility(View.INVISIBLE);
    }
    
    public boolean isSkipBtnVisible() {
        return CAPTION_VIEW.isSkipBtnVisible();
    }
}
