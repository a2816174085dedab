/*
 * Builds a full-screen relative layout that holds three overlay panels and passes game values on
 * to them: the hero's points panel at top left, the monster HP panel at top right and the
 * experience bar at bottom centre. Callers push values through the update and set methods, then
 * call the matching invalidate method so the panel redraws. updateHeroMaxHpSpTp stores the last
 * level it saw and a level-changed flag, and invalidateHeroHpSpTpView reads that flag. Everything
 * starts hidden, and the reported visibility is taken from the hero panel alone.
 */
package ch.kingdoms.android.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.android.api.ui.ChExpView;
import ch.android.api.ui.ChHeroMpHpTpView;
import ch.android.api.ui.ChMonsterHpView;
import ch.android.api.ui.ChRelativeLayout;
import ch.android.api.ui.ChViewGen;
import ch.android.api.util.Consts;
import ch.android.api.util.DisplayInfo;
import ch.kingdoms.ndk.NdkUiEventManager;

public class RealTimeUpdateUi
{
    private final ChRelativeLayout f_pointsLayout;
    private final ChHeroMpHpTpView f_heroHpMpTpView;
    private final ChMonsterHpView  f_monsterHpView;
    private final ChExpView        f_expView;
    /**
     * Starts at 0, so the first updateHeroMaxHpSpTp call with any non-zero level counts as a level
     * change.
     */
    private       int              heroLevel;
    /**
     * Written by updateHeroMaxHpSpTp and read by invalidateHeroHpSpTpView; it reflects only the
     * most recent max-point update.
     */
    private boolean isLevelUp;
    
    public RealTimeUpdateUi( Activity _activity, DisplayInfo _di )
    {
        // The overlay fills the parent, so the alignment rules below place each panel against the
        // screen edges.
        f_pointsLayout  = ChViewGen.createRelativeLayout( _activity, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );        
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        rlp1.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        rlp1.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
        
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        rlp2.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        rlp2.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        
        RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        rlp3.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
        rlp3.addRule( RelativeLayout.CENTER_HORIZONTAL );
        
        Context appContext = _activity.getApplicationContext();
        
        f_heroHpMpTpView = new ChHeroMpHpTpView( appContext, _di.density );
        f_heroHpMpTpView.setId( 10080 );
        
        f_monsterHpView = new ChMonsterHpView( appContext, _di.density );
        f_expView  = new ChExpView( appContext, _di.density );
        
        f_pointsLayout.addView( f_heroHpMpTpView, rlp1 );
        f_pointsLayout.addView( f_monsterHpView , rlp2 );
        f_pointsLayout.addView( f_expView, rlp3 );
        
        setVisibility( View.INVISIBLE );
        setMonsterHpVisible( View.INVISIBLE );
    }
    /**
     * Resets the monster HP to zero both in the panel and on the native side, hides the monster
     * panel, and asks the hero panel to check its points.
     */
    public void checkUpdates()
    {
        f_heroHpMpTpView.checkPointsExisting();
        f_monsterHpView.setHp( 0 );
        NdkUiEventManager.initMonHp();
        setMonsterHpVisible( View.INVISIBLE );
    }
    
    public void setOnClickListenerToHeroHpMpView( View.OnClickListener _ocl )
    {
        f_heroHpMpTpView.setOnClickListener( _ocl );
    }
    
    public ViewGroup getViewGroup(){ return f_pointsLayout; }
    /**
     * Only the hero panel is queried; setMonsterHpVisible can change the monster panel on its own
     * without affecting this value.
     */
    public int getVisibility(){ return f_heroHpMpTpView.getVisibility(); }
    
    /**
     * For example, if the last level was 4, a call with 5 sets isLevelUp to true, and a second
     * call with 5 sets it back to false.
     */
    public void updateHeroMaxHpSpTp( int _lv, int _hp, int _sp, int _tp )
    {
        if( heroLevel != _lv )
        {
            isLevelUp = true;
        }
        else
        {
            isLevelUp = false;
        }
        
        f_heroHpMpTpView.setMaxPoint( _lv, _hp, _sp, _tp );
        // Stored after the comparison, so the next call compares against this level.
        heroLevel = _lv;  
    }
    
    public void updateHeroHpSpTp( int _hp, int perHp, int _sp, int perSp, int _tp )
    {
        f_heroHpMpTpView.setPoint( _hp, perHp, _sp, perSp, _tp );
    }
    
    public void updateHeroExp( int _maxExp, int _exp )
    {
        f_expView.setExp( _maxExp, _exp );
    }
    
    public void updateMonsterHp( int _hp )
    {
        f_monsterHpView.setHp( _hp );
    }
    
    public void setMonster( String _name, int _level, int _maxHp )
    {
        f_monsterHpView.setMonster( _name, _level, _maxHp );
    }
    
    public void invalidateHeroHpSpTpView()
    {
        f_heroHpMpTpView.invalidate();
        // The extra points check runs only when the latest max-point update changed the level.
        if( isLevelUp )
        {
            f_heroHpMpTpView.checkPointsExisting();
        }
    }
    public void invalidateMonsterHpView()
    {
        f_monsterHpView.invalidate();
    }
    
    public void invalidateExpView()
    {
        f_expView.invalidate();
    }
    
    /**
     * The monster panel is toggled through setMonHpVisible rather than View visibility, so any
     * value other than VISIBLE (GONE included) hides it; the invalidate makes the change redraw.
     */
    public void setMonsterHpVisible( int _visibility )
    {
        
        if( Consts.DEBUG )
        {
            if( _visibility == View.VISIBLE )
            {
                Log.e( "KD", "_visibility == View.VISIBLE" );
            }
            else
            {
                Log.e( "KD", "_visibility == View.INVISIBLE" );
            }
        }
        f_monsterHpView.setMonHpVisible( (_visibility == View.VISIBLE) ? true : false );
    	f_monsterHpView.invalidate();
    }
    
    /**
     * Any value other than INVISIBLE, GONE included, makes all three panels visible, and the
     * monster panel follows the same switch.
     */
    public void setVisibility( int _visible )
    {
    	if( _visible == View.INVISIBLE )
    	{
	        f_heroHpMpTpView.setVisibility( View.INVISIBLE );
	        setMonsterHpVisible( View.INVISIBLE );
	        f_expView.setVisibility( View.INVISIBLE );
    	}
    	else
    	{
    		 f_heroHpMpTpView.setVisibility( View.VISIBLE );
 	        setMonsterHpVisible( View.VISIBLE );
 	        f_expView.setVisibility( View.VISIBLE );
    	}
    }
    
    public void setBuff( int index, boolean isOn )
    {
	    f_heroHpMpTpView.setBuff( index, isOn );
    }
    
    public void setBuffBlink( int index, boolean isBlink )
    {
	    f_heroHpMpTpView.setBuffBlink( index, isBlink );
    }
}
